package app;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.core.Actor;
import app.core.TimeScale;
import app.engine.HeartsGameScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.GameView;
import platforms.Android.SolonGame;

/** The program started as Android starts it, with the surface callbacks that Robolectric's SurfaceView never fires. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningProgram {
	protected SolonGame game;
	protected GameView view;
	protected HeartsGameScreen screen;

	@Before
	public void startProgram() {
		game = Robolectric.buildActivity(SolonGame.class).setup().get();
		view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 480, 800);
		screen = HeartsGameScreen.getInstance();
		// an earlier test of this process may have left a widget open; touches must reach the board
		screen.startPlay();
	}

	/** The surface goes first, while the loop still runs to release it; the next test's view needs it released. */
	@After
	public void stopLoop() {
		view.surfaceDestroyed(view.getHolder());
		screen.pause();
	}

	/** phase stays -1 until the loop has built the scene. */
	protected void showScene(int scene) throws InterruptedException {
		screen.phase = -1;
		screen.setPendingState(scene);
		waitForScene(scene);
	}

	protected void waitForScene(int scene) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000L;
		while (screen.phase != scene && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertEquals(scene, screen.phase);
	}

	/** The first live sprite of the type, once the loop has made it. */
	protected Actor waitForActor(int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000L;
		while (System.currentTimeMillis() < end) {
			synchronized (screen) {
				for (int i = 0; i < screen.gameWorld.sortedSprites.size(); i++) {
					Actor actor = (Actor) screen.gameWorld.sortedSprites.elementAt(i);
					if (!actor.destroyed && actor.groupIds != null && actor.groupIds[0] == type && actor.node != null)
						return actor;
				}
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no sprite of type " + type);
	}

	/** A press and a release at the middle of the actor, as a finger makes them. */
	protected void tap(Actor actor) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, actor);
		Thread.sleep(200);
		touch(MotionEvent.ACTION_UP, actor);
		Thread.sleep(200);
	}

	protected void touch(int action, Actor actor) {
		touch(action, actor.node.x() + TimeScale.ticksToTilesX(actor.node.width(), true) / 2 + HeartsGameScreen.totalScore,
				actor.node.y() + TimeScale.ticksToTilesY(actor.node.height(), true) / 2 + HeartsGameScreen.highScore);
	}

	protected void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	protected void key(int code) {
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}
}
