/*
 * Stand-in for the GL device (GL10/GL11) on the test host, where no GPU or GL driver exists. It
 * accepts every call the drawing code makes: glGen* hand out unique names, glGetError answers 0
 * (no error), glGetString answers a name. Draw calls are counted. The EGL side is EglDevice.
 */
package robohost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlDevice {
    private static int nextName = 1;
    public static volatile int drawCalls;

    private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(GlDevice.class.getClassLoader(),
            new Class<?>[] {GL.class, GL10.class, GL11.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.startsWith("glGen")) {
                        generateNames(args);
                    } else if (name.startsWith("glDraw")) {
                        drawCalls++;
                    } else if (name.equals("glGetString")) {
                        return "host stand-in GL";
                    }
                    // Other calls do nothing. glGetIntegerv leaves its array unchanged here,
                    // whereas a real GL writes the queried value.
                    return defaultValue(method.getReturnType());
                }
            });

    /** The GL of the current context, as the class loader that asks sees GL. */
    public static GL gl() {
        return GL_INSTANCE;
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
