/*
 * Creates GL 1.1 buffer objects from NIO buffers and records in static fields which object is
 * bound to the array target and which to the element-array target, so repeated binds can be
 * skipped. Each factory turns the buffer's remaining elements into a byte size. The constructor
 * generates a name, binds it through bindBuffer and uploads the data once as static draw. bind
 * checks the recorded binding first, unbindAll clears whichever targets are recorded, and delete
 * unbinds its target before freeing the name.
 */
package platforms.Android.tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

import platforms.Android.GlRenderer;

/** Wraps a GL 1.1 buffer object handle. */
public class BufferObject {
    /**
     * True when assertions are off for this class, so the zero-handle check in the constructor
     * runs only when they are enabled.
     */
    private static boolean assertionsDisabled = !BufferObject.class
            .desiredAssertionStatus();
    /**
     * Last object bound to each target through bindBuffer, or null after an unbind; bind compares
     * against these, so binds made directly on GL elsewhere are not seen here.
     */
    private static BufferObject boundArrayBuffer = null;
    private static BufferObject boundElementBuffer = null;
    /**
     * One-element scratch array reused by every glGenBuffers and glDeleteBuffers call in this
     * class.
     */
    private static int[] bufferNames = new int[1];
    private int flags = 0;
    private int target;
    private int handle;

    private BufferObject(int type, Buffer buffer, int size) {
        GL11 gl11 = GlRenderer.gl11;
        target = type;
        gl11.glGenBuffers(1, bufferNames, 0);
        handle = bufferNames[0];
        // A handle of 0 means GL generated no buffer name.
        if (!assertionsDisabled && handle == 0) {
            throw new AssertionError();
        }
        // Binding must come first because glBufferData uploads into whatever buffer is bound to
        // the target.
        bindBuffer(target, this);
        gl11.glBufferData(target, size, buffer, GL11.GL_STATIC_DRAW);
        GlUtils.checkError();
    }

    public static BufferObject fromByteBuffer(ByteBuffer buffer) {
        int size = buffer.remaining();
        return new BufferObject(GL11.GL_ARRAY_BUFFER, buffer, size);
    }

    public static BufferObject fromFloatBuffer(FloatBuffer buffer) {
        // Size is in bytes, 4 per float: 30 remaining floats upload 120 bytes.
        int size = buffer.remaining() * 4;
        return new BufferObject(GL11.GL_ARRAY_BUFFER, buffer, size);
    }

    public static BufferObject fromShortBuffer(ShortBuffer buffer) {
        // Two bytes per 16-bit index: 12 remaining shorts upload 24 bytes.
        int size = buffer.remaining() * 2;
        return new BufferObject(GL11.GL_ELEMENT_ARRAY_BUFFER, buffer, size);
    }

    private static void bindBuffer(int target, BufferObject buffer) {
        GL11 gl11 = GlRenderer.gl11;
        if (buffer != null) {
            gl11.glBindBuffer(target, buffer.handle);
            GlUtils.checkError();
        } else {
            gl11.glBindBuffer(target, 0);
            GlUtils.checkError();
        }
        // Only the two tracked targets update the records; any other target value is bound but not
        // remembered.
        if (target == GL11.GL_ARRAY_BUFFER) {
            boundArrayBuffer = buffer;
        } else if (target == GL11.GL_ELEMENT_ARRAY_BUFFER) {
            boundElementBuffer = buffer;
        }
    }

    public static void unbindAll() {
        if (boundArrayBuffer != null) {
            bindBuffer(GL11.GL_ARRAY_BUFFER, null);
        }
        if (boundElementBuffer != null) {
            bindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, null);
        }
    }

    public final void bind() {
        if (target == GL11.GL_ARRAY_BUFFER && boundArrayBuffer != this) {
            bindBuffer(target, this);
        } else if (target == GL11.GL_ELEMENT_ARRAY_BUFFER && boundElementBuffer != this) {
            bindBuffer(target, this);
        }
    }

    public final void delete() {
        GL11 gl11 = GlRenderer.gl11;
        bindBuffer(this.target, null);
        // The GL name is freed only on a hardware renderer, but the handle is zeroed in both
        // cases, so a second delete frees nothing.
        if (!GlUtils.isSoftwareRenderer() && this.handle != 0) {
            bufferNames[0] = this.handle;
            gl11.glDeleteBuffers(1, bufferNames, 0);
        }
        this.handle = 0;
    }
}
