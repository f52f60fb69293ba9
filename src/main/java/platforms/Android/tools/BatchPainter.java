/*
 * Queues textured quads in native code and draws them in batches that share one texture. Each draw
 * passes one quad to the native library, and the queue is sent to GL when the texture changes,
 * when it reaches the native maximum, or when flush is called.
 */
package platforms.Android.tools;

import platforms.Android.GlRenderer;

public class BatchPainter {
	private static int maxQuads;
	private Texture texture;

	static {
		System.loadLibrary("glutils");
		BatchPainter.maxQuads = BatchPainter.jniGetMaxQuads();
	}
	private int pendingCount = 0;
	private native void jniDraw(float x, float y,
	float z, float width, float height, short texLeft,
	short texTop, short texRight, short texBottom,
	float angle, int flip);

	private native void jniFlushGeometry();
	private native static int jniGetMaxQuads();

	public final void flush()
	{
		if (this.pendingCount != 0) {
			this.texture.bind();
			BufferObject.unbindAll();
			GlRenderer.gl10.glLoadIdentity();
			jniFlushGeometry();
			this.pendingCount = 0;
		}
	}

        public final void draw(Texture texture, float x, float y, float width, float height, short texLeft, short texTop, short texRight, short texBottom, float angle, int flip)
        {
		// Quads already queued belong to the old texture, so they are drawn before the new one is
		// recorded.
		if (this.texture != texture) {
			flush();
                }
		this.texture = texture;
		jniDraw(x, y, 0f, width, height, texLeft, texTop, texRight, texBottom, angle, flip);
		this.pendingCount += 1;
		if (this.pendingCount == BatchPainter.maxQuads)
			flush();
        }

}
