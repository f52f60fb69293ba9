package platforms.engine;

/**
 * Start time is taken at construction in wall-clock milliseconds.
 */
public final class Stopwatch {

    public long startTime;
    public int sum;
    public int samples;
    public int lastValue;

    boolean paused;

    public Stopwatch() {
        startTime = System.currentTimeMillis();
    }

}
