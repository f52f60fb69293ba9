package app.core;

/**
 * The backdrops of the scenes, by scene number.
 */
public final class Backgrounds {
    private Backgrounds() {
    }

    /**
     * The data files hold no backdrop for any scene of this game: every scene is drawn over its
     * fill colour, so there is none to return.
     */
    public static Background get(int region) {
        // Callers must accept null; the fill colour is then the only thing under the sprites.
        return null;
    }
}
