/*
 * Hosts the game on a SurfaceView: surface lifecycle callbacks go to the shared GlRenderer, touch
 * events go through a touch handler, and Back and Menu keys become game-screen actions. The game
 * screen is created and started on the first surfaceCreated, and touches and size changes reach it
 * only after that. The game draws through the renderer returned by getGraphics, and present swaps
 * the finished frame.
 */
package platforms.Android;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.engine.HeartsGameScreen;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Package-private so the touch handlers can call the game directly; it stays null until the
     * first surface is created, and touch and size events skip it until then.
     */
    HeartsGameScreen game;
    private Context context;

    private SurfaceHolder surfaceHolder;
    private GlRenderer renderer;
    private TouchHandler touchHandler;
    private boolean keyPressed = false;
    private boolean gameStarted;

    public GameView(Context ctx) {
        super(ctx);
        context = ctx;
        initTouchHandler();
        initSurface();
        // Focus in touch mode lets this view receive onKeyDown for Back and Menu.
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private void initTouchHandler() {
        // Multi-touch events are only available from API level 7 on
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR_MR1) {
            touchHandler = new SingleTouchHandler(this);
        } else {
            touchHandler = new MultiTouchHandler(this);
        }
    }

    private void initSurface() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        renderer = GlRenderer.getInstance();
        // Marks the shared renderer as having no surface; while glReady is false, as on a new
        // instance, this returns without waiting.
        renderer.onSurfaceDestroyed();
    }

    /**
     * Copies the game's screen origin into the renderer's x and y fields, which fillTriangle adds
     * to its vertices.
     */
    public final void syncOrigin() {
        renderer.x = HeartsGameScreen.originX;
        renderer.y = HeartsGameScreen.originY;
    }

    public final void setSize(int width, int height) {
        renderer.setViewBounds(width, height);
    }

    public final void present() {
        renderer.flushFrame();
    }

    public final DrawSurface getGraphics() {
        return renderer;
    }

    public final void onSurfaceReady() {
        renderer.onSurfaceUpdate(getHolder());
    }

    public final boolean isReady() {
        return renderer.canDraw();
    }

    public final void onPause() {
        renderer.pauseRendering();
    }

    public final void onResume() {
        renderer.resumeRendering();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Back exits a running game, resumes play from an open menu, and otherwise opens the menu;
        // it is reported as handled even when no game screen exists, so the event is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (HeartsGameScreen.getInstance() != null) {
                if (HeartsGameScreen.instance.isInGame()) {
                    HeartsGameScreen.instance.requestExit();
                } else if (HeartsGameScreen.instance.isMenuShowing()) {
                    HeartsGameScreen.instance.startPlay();
                } else {
                    HeartsGameScreen.instance.showMenu();
                }
            }

            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (HeartsGameScreen.getInstance() != null) {
                if (HeartsGameScreen.instance.isMenuShowing()) {
                    HeartsGameScreen.instance.startPlay();
                } else {
                    HeartsGameScreen.instance.showMenu();
                }
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (game != null) {
            touchHandler.onTouchEvent(event);
        }

        // Returning true keeps the view receiving the rest of each gesture, even before the game
        // exists.
        return true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The renderer records the size first, flagging a surface rebuild, before the game is told
        // about it.
        renderer.setSurfaceSize(width, height);

        if (game != null) {
            game.onSizeChanged(width, height);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        renderer.onSurfaceCreated();

        // The flag stops a recreated surface from initializing and starting the game a second
        // time; later creations only reset the renderer.
        if (!gameStarted) {
            HeartsGameScreen.init(this);
            game = HeartsGameScreen.getInstance();
            game.start();
            gameStarted = true;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        renderer.onSurfaceDestroyed();
    }
}
