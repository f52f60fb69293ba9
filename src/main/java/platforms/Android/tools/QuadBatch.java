/*
 * Holds a fixed number of textured quads in one direct byte buffer and draws them as indexed
 * triangles, either from client memory or from GL buffer objects built from the same bytes. The
 * constructor writes the index list once; setQuad and setTexCoords write positions and texture
 * coordinates in place, and flush draws the first quadCount quads. On the buffer-object path an
 * upload happens only while none is marked; markDirty and clear delete the buffers and drop the
 * mark, so the next draw uploads the current bytes.
 */
package platforms.Android.tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import platforms.Android.GlRenderer;
import platforms.engine.ResourceManager;

public class QuadBatch
{
	private static final boolean assertionsDisabled = !QuadBatch.class.desiredAssertionStatus();

	private int capacity;
	private ShortBuffer indexBuffer;
	private ByteBuffer vertexBytes;
	private FloatBuffer vertexFloats;
	private ShortBuffer vertexShorts;
	private int indexCount;
	private BufferObject vertexVbo;
	private BufferObject indexVbo;
	private boolean uploaded;
	private final static int bytesPerFloat = 4;
	private final static int bytesPerShort = 2;
	private final static int verticesPerQuad = 4;
	private final static int positionComponents = 3;
	private final static int uvComponents = 2;
	private final static int indicesPerQuad = 6;

	// each vertex holds three float coordinates followed by two short texture coordinates
	private final static int vertexByteSize = positionComponents * bytesPerFloat + uvComponents * bytesPerShort;
	/**
	 * The 16-byte vertex gives a stride of 4 floats or 8 shorts, and a quad takes 64 bytes.
	 */
	private final static int vertexFloatStride = vertexByteSize / bytesPerFloat;
	private final static int vertexShortStride = vertexByteSize / bytesPerShort;
	private final static int quadByteSize = verticesPerQuad * vertexByteSize;

	private final static int positionByteOffset = 0;
	/**
	 * Texture coordinates start 12 bytes into each vertex, after the three position floats, which
	 * is short index 6.
	 */
	private final static int texCoordByteOffset = positionByteOffset + positionComponents * bytesPerFloat;

	/**
	 * Copies of the whole quad block share the vertex buffer, and bufferSlot picks the copy that
	 * is drawn; as constructed there is one copy and slot 0.
	 */
	private int batchCount;
	private int batchByteSize;
	private int bufferSlot = 0;
	private int quadCount = 0;
	private Texture texture;

	public QuadBatch(int count, byte dummy)
	{ 
		this(count); 
	}

	private QuadBatch(int count)
        {
		this.uploaded = false;
		if (!assertionsDisabled && count <= 0) {
		  throw new AssertionError();
		}
		this.batchByteSize = (quadByteSize * count);
		this.texture = null;
		this.batchCount = 1;
		this.capacity = count;
		// Direct and in native byte order because GL reads these bytes itself; the float and short
		// views share this memory, so both kinds of write land in one interleaved layout.
		this.vertexBytes = ByteBuffer.allocateDirect(this.batchByteSize * this.batchCount).order(ByteOrder.nativeOrder());
		this.vertexFloats = this.vertexBytes.asFloatBuffer();
		this.vertexShorts = this.vertexBytes.asShortBuffer();

		this.indexCount = (indicesPerQuad * count);
		this.indexBuffer = ByteBuffer.allocateDirect(this.indexCount * bytesPerShort).order(ByteOrder.nativeOrder()).asShortBuffer();

		// two triangles per quad: (0, 1, 2) and (1, 2, 3)
		int position = 0;
		for (int i = 0; i < count; ++i)
		{
			int j = i * verticesPerQuad;
			
			// Vertex numbers are cast to short and read by GL as unsigned, so at most 16384 quads
			// (65536 vertices) can be indexed.
			this.indexBuffer.put(position++, (short)j);
			this.indexBuffer.put(position++, (short)(j + 1));
			this.indexBuffer.put(position++, (short)(j + 2));

			this.indexBuffer.put(position++, (short)(j + 1));
			this.indexBuffer.put(position++, (short)(j + 2));
			this.indexBuffer.put(position++, (short)(j + 3));
		}
		ResourceManager.addUpdater(this);
	}

	private void putVertex(int index, float x, float y)
	{
		this.vertexFloats.put(index, x);
		this.vertexFloats.put(index + 1, y);
		this.vertexFloats.put(index + 2, 0.0f);
	}

        /**
         * Both draw paths feed vertex and texture-coordinate arrays, which GL reads only while
         * these client states are on, and the quads are textured only while GL_TEXTURE_2D is
         * enabled.
         */
        public static void enableState()
        {
	   GL11 gl = GlRenderer.gl11;
	   gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	   gl.glEnable(GL10.GL_TEXTURE_2D);
	   gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }

        public static void disableState()
        {
	   GL11 gl = GlRenderer.gl11;
	   gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	   gl.glDisable(GL10.GL_TEXTURE_2D);
	   gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }

	private void releaseBuffers()
	{
		if (this.vertexVbo != null) {
			this.vertexVbo.delete();
			this.vertexVbo = null;
		}
		if (this.indexVbo != null) {
			this.indexVbo.delete();
			this.indexVbo = null;
		}
		this.vertexBytes.clear();
		this.indexBuffer.clear();
		this.vertexBytes = null;
		this.indexBuffer = null;
	}

        private void uploadBuffers()
        {
		this.vertexVbo = BufferObject.fromByteBuffer(this.vertexBytes);
		this.indexVbo = BufferObject.fromShortBuffer(this.indexBuffer);
		this.uploaded = true;
        }

	private void ensureUploaded()
        {
		if (!this.uploaded) {
			uploadBuffers();
		}
        }

        private void drawSoftware()
        {
		GL10 gl10 = GlRenderer.gl10;
		int offset = this.batchByteSize * this.bufferSlot;
		// Each GL10 pointer call starts at the buffer's current position, so the buffer is moved
		// to the position bytes and then to the coordinates 12 bytes further on; the stride is 16
		// bytes for both.
		gl10.glVertexPointer(positionComponents, GL10.GL_FLOAT, vertexShortStride * bytesPerShort, this.vertexBytes.position(positionByteOffset + offset));
		gl10.glTexCoordPointer(uvComponents, GL10.GL_SHORT, vertexShortStride * bytesPerShort, this.vertexBytes.position(texCoordByteOffset + offset));
		this.indexBuffer.position(0);
		gl10.glDrawElements(GL10.GL_TRIANGLES, this.quadCount * indicesPerQuad, GL10.GL_UNSIGNED_SHORT, this.indexBuffer);
        }

        private void drawVbo() 
        {
		GL11 gl11 = GlRenderer.gl11;
        	ensureUploaded();
		this.indexVbo.bind();
		this.vertexVbo.bind();
		int offset = this.batchByteSize * this.bufferSlot;
                // With a buffer object bound, the last argument is a byte offset into it rather
                // than a pointer.
                gl11.glVertexPointer(positionComponents, GL10.GL_FLOAT, vertexShortStride * bytesPerShort, positionByteOffset + offset);
                gl11.glTexCoordPointer(uvComponents, GL10.GL_SHORT, vertexShortStride * bytesPerShort, texCoordByteOffset + offset);
		gl11.glDrawElements(GL10.GL_TRIANGLES, this.quadCount * indicesPerQuad, GL10.GL_UNSIGNED_SHORT, 0);
        }

	public final int addQuad(int srcX, int srcY, int width, int height)
	{
		int retval = this.quadCount;
		++this.quadCount;
		setQuad(retval, srcX, srcY, width, height);
		return retval;
	}

	/**
	 * Deletes the buffer objects now, so the next draw's upload does not leave them behind.
	 */
	public final void markDirty()
	{
		if (this.uploaded) {
			this.vertexVbo.delete();
			this.indexVbo.delete();
			this.uploaded = false;
		}
	}

	public final void setQuad(int quadIndex, float srcX, float srcY, float width, float height)
	{
		for (int b = 0; b < this.batchCount; b++) {
			// Shifting by 2 turns the byte position into a float index: quad 2 in block 0 starts
			// at byte 128, float 32, and its next vertex at float 36.
			int startIndex = (quadIndex * quadByteSize + this.batchByteSize * b + positionByteOffset) >> 2;

			// Corners are written as (x, y), (x, y+h), (x+w, y), (x+w, y+h), matching the index
			// pattern so the two triangles cover the rectangle.
			putVertex(startIndex, srcX, srcY);

			startIndex += vertexFloatStride;
			putVertex(startIndex, srcX, srcY + height);

			startIndex += vertexFloatStride;
			putVertex(startIndex, srcX + width, srcY);

			startIndex += vertexFloatStride;
			putVertex(startIndex, srcX + width, srcY + height);
		}
		// Setting a quad past the end widens the drawn range to include it and any quads before
		// it.
		this.quadCount = Math.max(this.quadCount, quadIndex + 1);
	}

	public final void setTexCoords(int quadIndex, short left, short top, short right, short bottom)
	{
		// Shifting by 1 turns the byte position into a short index: quad 1 gives (64 + 12) / 2 =
		// 38. Only block 0 is written, unlike setQuad, which writes every block.
		int startIndex = (quadIndex * quadByteSize + texCoordByteOffset + this.batchByteSize * 0) >> 1;

		this.vertexShorts.put(startIndex, left);
		this.vertexShorts.put(startIndex + 1, top);

		startIndex += vertexShortStride;
		this.vertexShorts.put(startIndex, left);
		this.vertexShorts.put(startIndex + 1, bottom);

		startIndex += vertexShortStride;
		this.vertexShorts.put(startIndex, right);
		this.vertexShorts.put(startIndex + 1, top);

		startIndex += vertexShortStride;
		this.vertexShorts.put(startIndex, right);
		this.vertexShorts.put(startIndex + 1, bottom);
	}

	public final void dispose()
	{
		markDirty();
		releaseBuffers();
		ResourceManager.removeUpdater(this);
	}

	public final void flush()
	{
		if (this.quadCount > 0) {
		   if (GlRenderer.getInstance().useBatching) {
			drawVbo();
                   }
		   else {
			if (GlRenderer.gl11 != null) {
				// While a buffer object is bound, client pointers would be read as offsets into
				// it, so all are unbound first when GL11 is available.
				BufferObject.unbindAll();
			}
			drawSoftware();
		   }
                }
	}

        public final void clear()
        {
        	// Drops all quads and, as markDirty does, deletes any uploaded buffer objects so the
        	// next draw uploads again.
        	this.quadCount = 0;
		if (this.uploaded) {
			this.vertexVbo.delete();
			this.indexVbo.delete();
			this.uploaded = false;
                }
        }

}
