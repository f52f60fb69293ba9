package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import app.core.Actor;
import app.core.GameData;
import app.core.IntList;
import app.core.TimeScale;
import app.engine.HeartsGameScreen;
import app.engine.SpriteWorld;
import app.ui.Item;
import app.ui.TileGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import platforms.Android.GameView;
import platforms.Android.SolonGame;

/** The program started as Android starts it, with the surface callbacks that Robolectric's SurfaceView never fires. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningProgram {
	protected SolonGame game;
	protected GameView view;
	protected HeartsGameScreen screen;

	/** What the device has before the game starts. */
	protected void beforeStart() {
	}

	@Before
	public void startProgram() {
		// Called before the activity is built, so anything set here is in place when onCreate
		// reads it.
		beforeStart();
		// setup() takes the activity through create, start and resume, as a launch does.
		game = Robolectric.buildActivity(SolonGame.class).setup().get();
		// the view is shown through the main looper
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Created, then changed, in the order Android calls them; 480 x 800 matches the last
		// display size of DataFilesTest.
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
		// Reset first: if the phase already equals the scene from an earlier show, the wait would
		// return before the new scene is built.
		screen.phase = -1;
		screen.setPendingState(scene);
		waitForScene(scene);
	}

	protected void waitForScene(int scene) throws InterruptedException {
		waitUntil(() -> screen.phase == scene);
		// waitUntil returns quietly on timeout; this assert turns a timeout into a failure.
		assertEquals(scene, screen.phase);
	}

	/** Waits up to 20 s for the condition, checked between the loop's frames. */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// On timeout the method just returns, so callers must check the condition again
		// themselves.
		long end = System.currentTimeMillis() + 20000L;
		while (System.currentTimeMillis() < end) {
			synchronized (screen) {
				if (condition.getAsBoolean())
					return;
			}
			// The sleep is outside the synchronized block, so the loop can take the lock and run
			// its frames.
			Thread.sleep(5);
		}
	}

	/** The nth live sprite of the type, in drawing order; null when there is none. */
	protected Actor actor(int type, int nth) {
		synchronized (screen) {
			for (int i = 0; i < screen.gameWorld.sortedSprites.size(); i++) {
				Actor actor = (Actor) screen.gameWorld.sortedSprites.elementAt(i);
				// nth is decremented only for matching live sprites, so it counts matches, not
				// list positions; destroyed sprites and those without a node are skipped.
				if (!actor.destroyed && actor.groupIds != null && actor.groupIds[0] == type && actor.node != null && nth-- == 0)
					return actor;
			}
		}
		return null;
	}

	protected Actor waitForActor(int type) throws InterruptedException {
		return waitForActor(type, 0);
	}

	protected Actor waitForActor(int type, int nth) throws InterruptedException {
		waitUntil(() -> actor(type, nth) != null);
		// Looked up again because waitUntil can time out without failing.
		Actor actor = actor(type, nth);
		if (actor == null)
			throw new AssertionError("no sprite " + nth + " of type " + type);
		return actor;
	}

	/** The level's control (group 33) whose number selects the direction (5760 right, 14400 pause). */
	protected Actor waitForControl(int direction) throws InterruptedException {
		// One-element array so the lambda can write the result.
		int[] found = { -1 };
		waitUntil(() -> {
			IntList controls = SpriteWorld.groups[33];
			// The phase check also ends the loop, so a control is taken only while the phase is 3
			// to 10.
			for (int i = 0; screen.phase >= 3 && screen.phase <= 10 && i < controls.size; i++)
				if (controls.values[i] != -1 && ((Integer) GameData.values.get(controls.values[i])).intValue() == direction)
					found[0] = controls.values[i];
			return found[0] != -1;
		});
		assertTrue("no control for " + direction, found[0] != -1);
		return screen.gameWorld.getSprite(found[0]);
	}

	/** Level 1 as the level select starts it, played to its end: seven moves to the right reach the block. */
	protected void playLevelOne() throws InterruptedException {
		// Set before showScene, so the level reads it when it is built.
		GameData.vars[4] = 2 * 2880;
		showScene(3);
		Actor right = waitForControl(5760);
		for (int move = 0; move < 7; move++)
			tap(right);
		// with no block left the flag is set, and the next level follows
		waitForScene(4);
	}

	/** A press and a release at the middle of the actor, as a finger makes them. */
	protected void tap(Actor actor) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, actor);
		// The pauses give the loop frames between the press, the release and the next tap.
		Thread.sleep(200);
		touch(MotionEvent.ACTION_UP, actor);
		Thread.sleep(200);
	}

	protected void touch(int action, Actor actor) {
		// Screen pixels: the node position plus half its size converted from reference units,
		// shifted by the screen origin.
		touch(action, actor.node.x() + TimeScale.toPixelsX(actor.node.width(), true) / 2 + HeartsGameScreen.originX,
				actor.node.y() + TimeScale.toPixelsY(actor.node.height(), true) / 2 + HeartsGameScreen.originY);
	}

	protected void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger slides down the open menu until the item is selected, and lifts there. */
	protected void tapMenuItem(String label) {
		TileGrid menu = (TileGrid) screen.getMenu();
		// Only presses are sent while sliding, in 10 px steps over the 800 px height; the
		// selection is read after each one.
		for (int y = 0; y < 800; y += 10) {
			touch(MotionEvent.ACTION_DOWN, 240, y);
			Item selected = menu.getSelectedItem();
			if (selected != null && label.equals(selected.getLabel())) {
				touch(MotionEvent.ACTION_UP, 240, y);
				return;
			}
		}
		// Reached when no y from 0 to 790 selects the label.
		throw new AssertionError("no menu item " + label);
	}

	protected void key(int code) {
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}
}
