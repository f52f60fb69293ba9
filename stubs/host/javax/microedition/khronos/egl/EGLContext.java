/*
 * Stand-in for the device's EGL entry point (javax.microedition.khronos.egl.EGLContext). Android's
 * own one creates com.google.android.gles_jni.EGLImpl, whose native library the test host lacks,
 * and Robolectric never instruments javax.* classes. This class stands ahead of android-all on the
 * host's classpath (test-classes come first) and hands out the EGL stand-in of
 * robohost.EglDevice; the drawing code's calls are unchanged.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = robohost.EglDevice.createEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
