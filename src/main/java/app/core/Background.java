package app.core;

/**
 * A scene's backdrop, drawn behind the sprites; the world keeps it in slot 0 and updates it with
 * the sprites.
 */
public interface Background extends Updatable {
    /** Something that draws the backdrop. */
    interface Renderer {
        /**
         * Draws the whole backdrop, which lies under every sprite drawn after it.
         */
        void render();
    }

    /** True when the backdrop covers the whole screen, so no fill colour is needed under it. */
    boolean isOpaque();

    Renderer getRenderer();

    void layout(int dx, int dy);

    void release();
}
