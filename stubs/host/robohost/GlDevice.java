/*
 * Stand-in for the GL device (EGL10 and GL10/GL11) on the test host, where no GPU or GL driver
 * exists. It accepts every call the drawing code makes: glGen* hand out unique names, glGetError
 * answers 0 (no error), glGetString answers a name, EGL calls succeed with one config, display,
 * context and surface. Draw calls are counted, so a run can tell that frames were drawn.
 */
package robohost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlDevice {
    private static int nextName = 1;
    public static volatile int drawCalls;
    public static volatile int swaps;

    private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(GlDevice.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.startsWith("glGen")) {
                        generateNames(args);
                    } else if (name.startsWith("glDraw")) {
                        drawCalls++;
                    } else if (name.equals("glGetString")) {
                        return "host stand-in GL";
                    }
                    return defaultValue(method.getReturnType());
                }
            });

    private static final EGLContext CONTEXT = new EGLContext() {
        public GL getGL() {
            return GL_INSTANCE;
        }
    };

    public static EGL createEgl() {
        final EGLDisplay display = new EGLDisplay() { };
        final EGLConfig config = new EGLConfig() { };
        final EGLSurface surface = new EGLSurface() { };
        return (EGL) Proxy.newProxyInstance(GlDevice.class.getClassLoader(), new Class<?>[] {EGL10.class},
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
                        return defaultValue(method.getReturnType());
                    }
                });
    }

    private static synchronized void generateNames(Object[] args) {
        int count = (Integer) args[0];
        if (args[1] instanceof int[]) {
            int[] names = (int[]) args[1];
            int offset = (Integer) args[2];
            for (int i = 0; i < count; i++) {
                names[offset + i] = nextName++;
            }
        } else {
            IntBuffer names = (IntBuffer) args[1];
            for (int i = 0; i < count; i++) {
                names.put(names.position() + i, nextName++);
            }
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.TRUE;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
