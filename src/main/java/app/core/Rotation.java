package app.core;

/**
 * Turns a point about the origin by a multiple of 90 degrees, clockwise on the screen (y down).
 */
public final class Rotation {
    private Rotation() {
    }

    public static int rotateX(int x, int y, int angle) {
        // Normalises any angle: -90 becomes 270 and 450 becomes 90. An angle that is not a
        // multiple of 90 leaves the point unchanged.
        switch (((angle % 360) + 360) % 360) {
            // (1, 0) turned 90 becomes (0, 1), downward on the screen.
            case 90: return -y;
            case 180: return -x;
            case 270: return y;
            default: return x;
        }
    }

    public static int rotateY(int x, int y, int angle) {
        switch (((angle % 360) + 360) % 360) {
            case 90: return x;
            case 180: return -y;
            case 270: return -x;
            default: return y;
        }
    }
}
