package app.engine;

/**
 * One queued pointer sample of a Navigator: the position and the touch state (1 down, 2 move,
 * 4 up).
 */
final class Sample {
    int x;
    int y;
    int state;

    /**
     * Overwrites all three fields, so one Sample object can be reused for each queued event.
     */
    final void set(int x, int y, int state) {
        this.x = x;
        this.y = y;
        this.state = state;
    }
}
