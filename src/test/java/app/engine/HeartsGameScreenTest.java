package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.core.Actor;
import app.core.TimeScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import platforms.Android.GameView;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class HeartsGameScreenTest {
	private GameView view;
	private HeartsGameScreen screen;

	/** The program's start, then the surface callbacks that Robolectric's SurfaceView never fires. */
	@Before
	public void startProgram() {
		SolonGame game = Robolectric.buildActivity(SolonGame.class).setup().get();
		view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 480, 800);
		screen = HeartsGameScreen.getInstance();
	}

	@After
	public void stopLoop() {
		screen.pause();
	}

	@Test
	public void startsAtTheSplashAndReachesTheMainMenuByItself() throws Exception {
		// The screen is built once per process, so after an earlier test it starts over here.
		if (screen.phase != -1)
			showScene(0);
		waitForScene(0);
		waitForScene(2);
	}

	@Test
	public void pressOnAMainMenuButtonChangesTheScene() throws Exception {
		showScene(2);
		// the button of type 5 leads to the level select
		Actor button = waitForActor(5);
		int x = button.node.x() + TimeScale.ticksToTilesX(button.node.width(), true) / 2 + HeartsGameScreen.totalScore;
		int y = button.node.y() + TimeScale.ticksToTilesY(button.node.height(), true) / 2 + HeartsGameScreen.highScore;
		touch(MotionEvent.ACTION_DOWN, x, y);
		Thread.sleep(200);
		touch(MotionEvent.ACTION_UP, x, y);
		waitForScene(12);
	}

	@Test
	public void backClosesTheMenuAndInALevelEndsTheProgram() throws Exception {
		showScene(4);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(screen.isMainMenuShowing());
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(screen.isMainMenuShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(4, screen.phase);
	}

	@Test
	public void pauseStopsTheLoopAndResumeRestartsIt() throws Exception {
		showScene(2);
		screen.pause();
		screen.setPendingState(4);
		Thread.sleep(300);
		assertEquals(2, screen.phase);
		screen.resume();
		waitForScene(4);
	}

	/** phase stays -1 until the loop has built the scene. */
	private void showScene(int scene) throws InterruptedException {
		screen.phase = -1;
		screen.setPendingState(scene);
		waitForScene(scene);
	}

	private void waitForScene(int scene) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000L;
		while (screen.phase != scene && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertEquals(scene, screen.phase);
	}

	private Actor waitForActor(int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000L;
		while (System.currentTimeMillis() < end) {
			synchronized (screen) {
				for (int i = 0; i < screen.gameWorld.sortedSprites.size(); i++) {
					Actor actor = (Actor) screen.gameWorld.sortedSprites.elementAt(i);
					if (actor.groupIds != null && actor.groupIds[0] == type && actor.node != null)
						return actor;
				}
			}
			Thread.sleep(5);
		}
		fail("no sprite of type " + type);
		return null;
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void key(int code) {
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}
}
