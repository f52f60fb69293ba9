package platforms.engine;

/**
 * Called once per tick by whatever owns it.
 */
public interface Updatable {
    void update();
}
