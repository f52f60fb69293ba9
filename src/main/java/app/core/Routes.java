package app.core;

import app.engine.SpriteWorld;

import java.util.Random;

/**
 * Helpers of the generated scene scripts: a sprite's position and size in world units, the point
 * where new sprites are placed before the script moves them, and the script's random numbers.
 */
public final class Routes {
    private static final Random random = new Random();
    /**
     * value stays the same until the next setRange; nextValue returns it unchanged.
     */
    private static long range = 1L;
    private static long value = 0L;

    private Routes() {
    }

    public static int getX(SpriteWorld world, int pid) {
        // Only for actors with a node. create(groupIds) alone leaves node null.
        return world.getSprite(pid).node.getX();
    }

    public static int getY(SpriteWorld world, int pid) {
        return world.getSprite(pid).node.getY();
    }

    public static int getWidth(SpriteWorld world, int pid) {
        return world.getSprite(pid).node.getWidth();
    }

    public static int getHeight(SpriteWorld world, int pid) {
        return world.getSprite(pid).node.getHeight();
    }

    /**
     * A row and a column step are the sprite's width and height.
     */
    public static int getRowOffset(SpriteWorld world, int pid) {
        return getWidth(world, pid);
    }

    public static int getColumnOffset(SpriteWorld world, int pid) {
        return getHeight(world, pid);
    }

    /** New sprites start at the top left corner of the view. */
    public static int minX() {
        return SpriteWorld.viewX;
    }

    public static int minY() {
        return SpriteWorld.viewY;
    }

    /**
     * Not random: the same corner as minX.
     */
    public static int randomX() {
        return minX();
    }

    public static int randomY() {
        return minY();
    }

    public static int originX() {
        return minX();
    }

    public static int originY() {
        return minY();
    }

    /**
     * Draws the next value, a whole number in [0, range): 2880 is 1.0, so the scripts' values
     * (level numbers, pixels, milliseconds) can match what they are compared with.
     */
    public static void setRange(long newRange) {
        range = newRange;
        // Example: range 14400 (5.0) gives one of 0, 2880, 5760, 8640 or 11520. A range under 2880
        // still gives a bound of 1, since nextInt needs a positive bound, and the value is then
        // always 0.
        value = random.nextInt((int) Math.max(1L, range / 2880L)) * 2880L;
    }

    public static long nextValue() {
        return value;
    }

    /** Makes the sprite the current one of the script that follows. */
    public static void beginRoute(SpriteWorld world, int pid) {
        GameData.currentEntity = world.getSprite(pid);
    }

    /** Ends what beginRoute started; the current sprite stays for the script. */
    public static void endRoute(SpriteWorld world, int pid) {
    }
}
