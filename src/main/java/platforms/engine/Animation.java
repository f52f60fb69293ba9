package platforms.engine;

/**
 * Frames share one delay in milliseconds.
 */
public final class Animation {
    public final int delay;
    public final short offsetX;
    public final short offsetY;
    public Sprite[] frames;

    public Animation(int delayMs, short w, short h, Sprite[] sprites) {
        delay = delayMs;
        offsetX = w;
        offsetY = h;
        frames = sprites;
    }
}
