/*
 * Collects 2D vertices, storing each as x, y and a zero z and giving each the next index in order;
 * build then copies the filled parts into NIO buffers for a new ShapeMesh with the chosen draw
 * mode.
 */
package platforms.Android.tools;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class MeshBuilder
{
	private int floatCount;
	private float[] vertices;
	private short[] indices;
	private int drawMode;
	private int indexCount = 0;

        public MeshBuilder(int drawMode) 
        {
		this(drawMode, (byte)0);
        }

	     private MeshBuilder(int drawMode, byte dummy)
	{
		this.floatCount = 0;
		// Fixed room for 100 vertices and 200 indices; adding a 101st vertex throws.
		this.vertices = new float[100 * 3];
		this.indices = new short[200];
		this.drawMode = drawMode;
	}

        private void addIndex(int index)
        {
		this.indices[(this.indexCount++)] = (short)index;
        }

	private ShortBuffer buildIndices()
	{
		// Only the indexCount entries written are copied, and the position is rewound so the
		// reader starts at the first index.
		ShortBuffer ret = ShortBuffer.allocate(indexCount);
		ret.put(indices, 0, indexCount);
		ret.position(0);
		return ret;
	}

	private FloatBuffer buildVertices()
	{
		FloatBuffer ret = FloatBuffer.allocate(floatCount);
		ret.put(vertices, 0, floatCount);
		ret.position(0);
		return ret;
	}

	public final int addVertex(float x, float y)
        {
        	// floatCount counts floats, so after two vertices it is 6 and the third vertex gets
        	// index 2.
        	int index = this.floatCount / 3;
        	this.vertices[(this.floatCount++)] = x;
        	this.vertices[(this.floatCount++)] = y;
        	this.vertices[(this.floatCount++)] = 0.0f;
        	addIndex(index);
        	return index;
        }

	public final ShapeMesh build()
        {
        	ShapeMesh retval = new ShapeMesh(this.drawMode);
        	retval.setData(buildVertices(), buildIndices());
        	return retval;
        }
}
