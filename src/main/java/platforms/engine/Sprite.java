package platforms.engine;

/**
 * Holds the given arrays by reference; index starts at 0.
 */
public final class Sprite {
    public final short type;
    public final int[] coords;
    public final int width;
    public final int height;
    private int clipX;
    private int clipY;
    public final int stride;
    public final int pitch;
    public short[][] indices;
    public int index;

    public Sprite(short spriteId, int[] transformData, int originX, int originY,
            int clipLeft, int clipTop, int clipDistance, int glClipDistance,
            short[][] vertexIndices) {
        type = spriteId;
        coords = transformData;
        width = originX;
        height = originY;
        clipX = clipLeft;
        clipY = clipTop;
        stride = clipDistance;
        pitch = glClipDistance;
        indices = vertexIndices;
        index = 0;
    }

}
