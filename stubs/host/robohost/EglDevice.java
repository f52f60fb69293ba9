/*
 * Stand-in for the device's EGL (EGL10) on the test host: every call succeeds, with one display,
 * config, context and surface; eglGetError answers EGL_SUCCESS. Swaps are counted, so a run can
 * tell that frames were presented. Served by the EGLContext stand-in beside EGL10; under
 * Robolectric this class lives outside the sandbox, GlDevice inside it (see ShadowEglHelper).
 */
package robohost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public final class EglDevice {
    public static volatile int swaps;

    private static final EGLContext CONTEXT = new EGLContext() {
        public GL getGL() {
            return GlDevice.gl();
        }
    };

    public static EGL createEgl() {
        final EGLDisplay display = new EGLDisplay() { };
        final EGLConfig config = new EGLConfig() { };
        final EGLSurface surface = new EGLSurface() { };
        return (EGL) Proxy.newProxyInstance(EglDevice.class.getClassLoader(), new Class<?>[] {EGL10.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("eglGetDisplay")) {
                            return display;
                        } else if (name.equals("eglChooseConfig")) {
                            EGLConfig[] configs = (EGLConfig[]) args[2];
                            if (configs != null && configs.length > 0) {
                                configs[0] = config;
                            }
                            ((int[]) args[4])[0] = 1;
                        } else if (name.equals("eglCreateContext")) {
                            return CONTEXT;
                        } else if (name.equals("eglCreateWindowSurface")) {
                            return surface;
                        } else if (name.equals("eglGetError")) {
                            return EGL10.EGL_SUCCESS;
                        } else if (name.equals("eglSwapBuffers")) {
                            swaps++;
                        }
                        // Everything else reports success. Unlike a device's EGL, eglInitialize
                        // here leaves the version array unwritten.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
    }
}
