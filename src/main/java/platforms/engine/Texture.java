/*
 * Holds a texture id and its pixel size, found by multiplying w and h by 2880 and converting
 * through TimeScale.
 */
package platforms.engine;

import app.core.TimeScale;

public final class Texture {
    public final int id;

    private int scaledX;
    private int scaledY;

    public final int width;

    public final int height;

    public Texture(int sequenceId, int w, int h) {
        id = sequenceId;
        // For example, w = 10 gives scaledX = 28800 before the conversion.
        scaledX = w * 2880;
        scaledY = h * 2880;
        width = TimeScale.toPixelsX(scaledX, true);
        height = TimeScale.toPixelsY(scaledY, true);
    }
}
