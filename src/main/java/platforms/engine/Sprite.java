/*
 * Describes one sprite frame: source image id, frame coordinates, size, clip origin, drawing
 * offset and texture rectangles. Only rects and cacheState can change after construction, and
 * clipX and clipY are private with no accessor.
 */
package platforms.engine;

/**
 * Holds the given arrays by reference; cacheState starts at 0.
 */
public final class Sprite {
    public final short imageId;
    public final int[] coords;
    public final int width;
    public final int height;
    private int clipX;
    private int clipY;
    public final int offsetX;
    public final int offsetY;
    public short[][] rects;
    public int cacheState;

    public Sprite(short image, int[] frameCoords, int w, int h,
            int clipLeft, int clipTop, int offX, int offY,
            short[][] texRects) {
        imageId = image;
        coords = frameCoords;
        width = w;
        height = h;
        clipX = clipLeft;
        clipY = clipTop;
        offsetX = offX;
        offsetY = offY;
        rects = texRects;
        cacheState = 0;
    }

}
