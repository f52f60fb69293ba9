package platforms.engine;

/**
 * A pooled object; reset() readies it for reuse.
 */
public interface Updatable {
    void reset();
}
