/*
 * The host's bridge between EGL and GL: Robolectric loads the GL interface inside its sandbox but
 * every javax.microedition.khronos.egl class outside it, so the JVM refuses EglHelper's link to
 * EGLContext.getGL(). This shadow of EglHelper.createSurface does the same steps through the EGL
 * stand-in and hands out the GL stand-in as the sandbox sees it; EglHelper's other methods run as
 * written. Registered in robolectric.properties.
 */
package robohost;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import platforms.Android.tools.EglHelper;

@Implements(value = EglHelper.class, isInAndroidSdk = false)
public class ShadowEglHelper {
    @RealObject
    private EglHelper helper;

    @Implementation
    protected GL createSurface(SurfaceHolder surfaceHolder) {
        EGL10 egl = ReflectionHelpers.getField(helper, "egl");
        EGLDisplay display = ReflectionHelpers.getField(helper, "display");
        EGLSurface surface = ReflectionHelpers.getField(helper, "surface");
        if (surface != null) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
        }
        EGLConfig config = ReflectionHelpers.getField(helper, "config");
        EGLContext context = ReflectionHelpers.getField(helper, "context");
        surface = egl.eglCreateWindowSurface(display, config, surfaceHolder, null);
        ReflectionHelpers.setField(helper, "surface", surface);
        egl.eglMakeCurrent(display, surface, surface, context);
        return GlDevice.gl();
    }
}
