package app.core;

/**
 * Called once per frame with the milliseconds since the last frame.
 */
public interface Updatable {
    /**
     * elapsed is in milliseconds. After a scene load it leaves out the loading time.
     */
    void update(long elapsed);
}
