package app.core;

import app.engine.SpriteWorld;
import platforms.Android.AnimatedSprite;
import platforms.Android.DrawSurface;
import platforms.engine.Updatable;

/**
 * The position node of an actor (or of the board): position, size and draw order key in world
 * units, the pixel position it was last laid out at, and the animation drawn there. Pooled by
 * ResourceManager (class id 0).
 */
public final class Node extends TickCounter implements Updatable {
    /** The animation drawn at the node; null when the node draws none. */
    public AnimatedSprite sprite;
    private Actor owner;
    private int width;
    private int height;
    private int pixelX;
    private int pixelY;

    public final void initialize(AnimatedSprite sprite, int width, int height, Actor owner, boolean relative) {
        this.sprite = sprite;
        this.width = width;
        this.height = height;
        this.owner = owner;
        reset(relative);
        // Laid out at once, so x(), y() and the sprite's offset hold before the first frame.
        layout(0, 0);
    }

    /** The draw order key: the node's depth, set from the actor's. */
    public final int getSortKey() {
        return getDepth();
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int width() {
        return width;
    }

    public final int height() {
        return height;
    }

    /** Screen x in pixels, as of the last layout. */
    public final int x() {
        return pixelX;
    }

    /** Screen y in pixels, as of the last layout. */
    public final int y() {
        return pixelY;
    }

    /** Works out the pixel position from the position and view, plus dx, dy pixels. */
    public final void layout(int dx, int dy) {
        // dx and dy are added after the conversion, so they are pixels, not world units.
        pixelX = TimeScale.toPixelsX(getXUnadjusted(), false) + dx;
        pixelY = TimeScale.toPixelsY(getYUnadjusted(), false) + dy;
        if (sprite != null)
            sprite.setOffset(pixelX, pixelY);
    }

    public final void setPosition(int x, int y) {
        setXBase(x);
        setYBase(y);
        layout(0, 0);
    }

    public final void setPositionY(int y) {
        setYBase(y);
        layout(0, 0);
    }

    /** Switches between world and view-relative storage, keeping the current position. */
    public final void setRelativeMode(boolean relative) {
        // The position is read before the mode changes, since getX and getY read it in the current
        // mode.
        int x = getX();
        int y = getY();
        setRelative(relative);
        setPosition(x, y);
    }

    /** A move by dx, dy world units. */
    public final void onMove(int dx, int dy) {
        setPosition(getX() + dx, getY() + dy);
    }

    /**
     * True when the boxes overlap (touching edges do not count); unless boundsOnly, the
     * animations' pixel masks must overlap too where both nodes have one.
     */
    public final boolean intersects(Node other, boolean boundsOnly) {
        int left = getX();
        int top = getY();
        int otherLeft = other.getX();
        int otherTop = other.getY();
        // The tests use <=, so boxes that only share an edge miss. A box at 0 with width 10 does
        // not meet one at 10.
        if (left + width <= otherLeft || otherLeft + other.width <= left
                || top + height <= otherTop || otherTop + other.height <= top)
            return false;
        // When either node has no animation, the box test alone decides.
        if (boundsOnly || sprite == null || other.sprite == null)
            return true;
        return sprite.collidesWith(other.sprite);
    }

    /** Draws the animation, then the owner's layer over it. */
    public final void draw(DrawSurface g) {
        if (sprite != null)
            sprite.draw();
        if (owner != null && owner.layer != null)
            owner.layer.render(g);
    }

    /** Lets go of the animation's images. */
    public final void dispose() {
        // Unlike reset, this also releases the animation's images, not just the reference.
        if (sprite != null)
            sprite.release();
        sprite = null;
        owner = null;
    }

    public final void reset() {
        reset(false);
        // Drops the actor and sprite so a pooled node keeps no reference to its last owner.
        sprite = null;
        owner = null;
        width = height = pixelX = pixelY = 0;
    }
}
