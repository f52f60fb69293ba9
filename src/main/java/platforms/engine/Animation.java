/*
 * Immutable animation descriptor: an index, milliseconds per frame, a frame count, and a sprite
 * array that can still be replaced.
 */
package platforms.engine;

public final class Animation {
    public final int index;
    public final short frameTime;
    public final short frameCount;
    public Sprite[] frames;

    public Animation(int animIndex, short msPerFrame, short count, Sprite[] sprites) {
        index = animIndex;
        frameTime = msPerFrame;
        frameCount = count;
        frames = sprites;
    }
}
