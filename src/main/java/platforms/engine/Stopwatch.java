/*
 * Records its creation time, plus playback resource, channel, position and looping state.
 */
package platforms.engine;

public final class Stopwatch {

    public long startTime;
    public int resourceId;
    public int channel;
    public int position;

    boolean looped;

    public Stopwatch() {
        startTime = System.currentTimeMillis();
    }

}
