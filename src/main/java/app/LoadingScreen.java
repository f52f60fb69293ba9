package app;

import app.engine.Display;

import platforms.Android.DrawSurface;
import platforms.Android.GameView;

/**
 * The progress bar shown while ResourceManager.updateAnimations loads a scene's images and sounds.
 * The load runs inside a frame, so each step draws the bar and presents it at once.
 */
public final class LoadingScreen {
    public static LoadingScreen instance = null;

    private final GameView view;

    public LoadingScreen(GameView view) {
        this.view = view;
        instance = this;
    }

    /**
     * progress is a percentage times 2880, 0 to 288000. The bar spans three quarters of the width
     * in the middle of the screen.
     */
    public final void setProgress(int progress) {
        // Until the surface can be drawn to, a step draws nothing and the load goes on.
        if (view.isReady()) {
            DrawSurface g = view.getGraphics();
            int barWidth = Display.width * 3 / 4;
            int barHeight = Display.height / 40;
            int x = (Display.width - barWidth) / 2;
            int y = (Display.height - barHeight) / 2;
            // The clip is reset so the clear covers the whole screen.
            g.setClip(0, 0, Display.width, Display.height);
            g.setColor(0xFF000000);
            g.fillRect(0, 0, Display.width, Display.height);
            g.setColor(-1);
            g.drawRect(x, y, barWidth, barHeight);
            // Width 480 gives a 360-pixel bar. Progress 144000 (half) fills 360 * 144000 / 288000
            // = 180 pixels. The product is taken as a long before the division.
            g.fillRect(x, y, (int) ((long) barWidth * progress / 288000L), barHeight);
            view.present();
        }
    }
}
