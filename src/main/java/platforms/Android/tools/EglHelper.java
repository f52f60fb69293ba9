/*
 * Wraps the EGL setup for drawing to an Android window. initialize gets the default display, picks
 * a config and creates a context, and createSurface then makes a window surface current and
 * returns the context's GL interface. initialize must run before createSurface or swapBuffers,
 * since both use the display, config and context it sets. destroy tears down the surface, the
 * context and then the display, nulling each field.
 */
package platforms.Android.tools;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public final class EglHelper
{
	private EGL10 egl;
	private EGLDisplay display;
	private EGLSurface surface;
	private EGLConfig config;
	private EGLContext context;

	private EGLConfig chooseConfig(int[] configData)
	{
		int[] numConfigsHolder = new int[1];
                // The first call passes no array and only counts the matching configs; the second
                // fills an array of exactly that size, and the first match is used.
                egl.eglChooseConfig(display, configData, null, 0, numConfigsHolder);
		EGLConfig[] configs = new EGLConfig[numConfigsHolder[0]];
                egl.eglChooseConfig(display, configData, configs, configs.length, numConfigsHolder);
		return configs[0];
	}

	public final GL createSurface(SurfaceHolder surfaceHolder)
	{
		if(surface != null) {
			// A surface is destroyed only after the context is unbound from it, so an old surface
			// is released before its replacement is made current.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
		}
		surface = egl.eglCreateWindowSurface(display, config, surfaceHolder, null);
                egl.eglMakeCurrent(display, surface, surface, context);
                return context.getGL();
	}

	public final void initialize(int[] configData)
	{
		egl = (EGL10)EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
                egl.eglInitialize(display, version);
                config = chooseConfig(configData);
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
                surface = null;
	}

	public final boolean swapBuffers()
	{
		egl.eglSwapBuffers(display, surface);
		// Only a lost context yields false; any other error after the swap still returns true.
		return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}

	public final void destroy()
	{
		if(surface != null) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}
		if (context != null) {
			egl.eglDestroyContext(display, context);
			context = null;
		}
		if (display != null) {
			egl.eglTerminate(display);
			display = null;
		}
	}
}
