/*
 * Stand-in for the native quad batcher (libglutils) behind platforms.Android.tools.BatchPainter,
 * which is not in the tree. A Robolectric shadow of BatchPainter's three jni methods: it collects
 * the quads and, on flush, draws them as triangles through the GL device (robohost.GlDevice).
 * Registered in robolectric.properties, with platforms.Android.tools instrumented so that its
 * System.loadLibrary call is skipped.
 */
package robohost;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import platforms.Android.GlRenderer;
import platforms.Android.tools.BatchPainter;

@Implements(value = BatchPainter.class, isInAndroidSdk = false)
public class ShadowBatchPainter {
    private static final int MAX_QUADS = 128;
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(MAX_QUADS * 12 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private int quads;

    @Implementation
    protected static int jniGetMaxQuads() {
        return MAX_QUADS;
    }

    @Implementation
    protected void jniDraw(float x, float y, float z, float width, float height, short texLeft,
            short texTop, short texRight, short texBottom, float angle, int flip) {
        float right = x + width, bottom = y + height;
        vertices.put(new float[] {x, y, right, y, x, bottom, right, y, right, bottom, x, bottom});
        quads++;
    }

    @Implementation
    protected void jniFlushGeometry() {
        vertices.flip();
        GlRenderer.gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        GlRenderer.gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, quads * 6);
        vertices.clear();
        quads = 0;
    }
}
