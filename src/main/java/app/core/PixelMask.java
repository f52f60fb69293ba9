package app.core;

/**
 * The opaque pixels of one sprite frame, turned by a rotation code 0..7 (the codes of
 * SceneLayer.applyTransform: 2 mirrors, 3, 5 and 6 turn by 180, 90 and 270 degrees, 1, 7 and 4
 * mirror and then turn by 180, 90 and 270).
 */
public final class PixelMask {
    private final boolean[] opaque;
    public final int width;
    public final int height;

    /** argb holds w x h pixels row by row; a pixel with a non-zero alpha is solid. */
    public PixelMask(int[] argb, int w, int h, int rotation) {
        // The mirror is applied before the turn, as the codes in the class comment read.
        boolean mirror = rotation == 1 || rotation == 2 || rotation == 4 || rotation == 7;
        int angle;
        switch (rotation) {
            case 1: case 3: angle = 180; break;
            case 5: case 7: angle = 90; break;
            case 4: case 6: angle = 270; break;
            default: angle = 0; break;
        }
        boolean swap = angle == 90 || angle == 270;
        width = swap ? h : w;
        height = swap ? w : h;
        // w * h equals width * height whether or not the sides swap.
        opaque = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The unsigned shift gives the alpha byte as 0 to 255. A pixel like 0xFF000000
                // reads 255, not -1.
                if ((argb[y * w + x] >>> 24) == 0)
                    continue;
                int sx = mirror ? w - 1 - x : x;
                int tx, ty;
                switch (angle) {
                    // Example: w 4, h 2, turned 90. Pixel (0, 0) lands at (1, 0) of a 2-wide,
                    // 4-tall mask.
                    case 90: tx = h - 1 - y; ty = sx; break;
                    case 180: tx = w - 1 - sx; ty = h - 1 - y; break;
                    case 270: tx = y; ty = w - 1 - sx; break;
                    default: tx = sx; ty = y; break;
                }
                opaque[ty * width + tx] = true;
            }
        }
    }

    /** True when a solid pixel of other, placed dx, dy pixels from this mask, meets one of ours. */
    public final boolean overlaps(PixelMask other, int dx, int dy) {
        // The shared window is taken in this mask's pixels. When the masks do not meet it is
        // empty, and the loops do not run.
        int left = Math.max(0, dx);
        int top = Math.max(0, dy);
        int right = Math.min(width, dx + other.width);
        int bottom = Math.min(height, dy + other.height);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (opaque[y * width + x] && other.opaque[(y - dy) * other.width + (x - dx)])
                    return true;
            }
        }
        return false;
    }
}
