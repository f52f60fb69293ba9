/*
 * Runs the started program. The splash (scene 0) moves to the main menu (scene 2) by itself. BACK
 * first closes the MENU popup and only then kills the process, with the scene unchanged. A scene
 * change requested while the loop is paused waits until resume.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import app.RunningProgram;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class HeartsGameScreenTest extends RunningProgram {
	@Test
	public void startsAtTheSplashAndReachesTheMainMenuByItself() throws Exception {
		// The screen is built once per process, so after an earlier test it starts over here.
		if (screen.phase != -1)
			showScene(0);
		waitForScene(0);
		waitForScene(2);
	}

	@Test
	public void backClosesTheMenuAndInALevelEndsTheProgram() throws Exception {
		// In scene 4 the first BACK only closes the menu. The second BACK kills the process, which
		// ShadowProcess records, while phase stays 4.
		showScene(4);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(screen.isMenuShowing());
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(screen.isMenuShowing());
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
		// The 300 ms give a running loop time to switch scenes, so a phase still at 2 shows that
		// pause stopped it.
		Thread.sleep(300);
		assertEquals(2, screen.phase);
		screen.resume();
		waitForScene(4);
	}
}
