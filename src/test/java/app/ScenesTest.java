package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.core.Actor;
import app.core.GameData;
import app.core.IntList;
import app.engine.SpriteWorld;

import org.junit.Test;

import platforms.Android.FileStorage;

/** The scene layouts of levels.bin, built and played by the running program. */
public class ScenesTest extends RunningProgram {
	@Test
	public void eachSceneBuildsItsSprites() throws Exception {
		for (int scene = 0; scene < 14; scene++) {
			// Effectively final copy for the lambda.
			int shown = scene;
			screen.setPendingState(scene);
			// each record of the layout makes one sprite; the scene's scripts may add more
			int records = GameData.levels[scene][0];
			// Both conditions are waited for and then asserted, since waitUntil itself never
			// fails.
			waitUntil(() -> screen.phase == shown && liveSprites() >= records);
			assertEquals(scene, screen.phase);
			assertTrue("scene " + scene, liveSprites() >= records);
		}
	}

	/** Level 1 played to its end: the flag is set and saved. */
	@Test
	public void levelOnePlayedToItsEndSavesItsFlag() throws Exception {
		// Deleted first, so the wait below sees a file written by this run, not one left from
		// before.
		FileStorage.deleteFile("PersistentVariablesRecord");
		playLevelOne();
		waitUntil(() -> FileStorage.fileExists("PersistentVariablesRecord"));
		// the flag is read back from the saved file
		synchronized (screen) {
			// loadAll runs while the screen's lock keeps the loop out.
			GameData.loadAll();
			// Level 1's slot is index 0; a finished level holds 2880.
			assertEquals(2880, GameData.levelScores[0]);
		}
	}

	/** MENU's "Reset progress" after level 1: the level select, loaded again, shows no "Done" mark (type 30). */
	@Test
	public void resetProgressClearsTheDoneMarks() throws Exception {
		playLevelOne();
		showScene(12);
		// The Done mark shows that level 1 was counted before the reset.
		waitForActor(30);
		key(KeyEvent.KEYCODE_MENU);
		tapMenuItem("Reset progress");
		// Shown again, so the level select is rebuilt from the reset data.
		showScene(12);
		// actor() does not wait; the scene is built because showScene waited for its phase.
		assertNull(actor(30, 0));
	}

	@Test
	public void pressOnAMainMenuButtonChangesTheScene() throws Exception {
		showScene(2);
		// the button of type 5 leads to the level select
		tap(waitForActor(5));
		waitForScene(12);
	}

	/** Help: the arrows (type 28, next on the right) turn pages 1 to 4, and at either end the page stays. */
	@Test
	public void helpArrowsTurnThePagesAndStayAtTheEnds() throws Exception {
		showScene(11);
		Actor previous = waitForActor(28, 0), next = waitForActor(28, 1);
		// On page 1, previous is tapped first to show that the page stays at 1.
		tap(previous);
		tap(next);
		assertPage(2);
		tap(previous);
		assertPage(1);
		for (int page = 2; page <= 4; page++) {
			tap(next);
			assertPage(page);
		}
		// Next on page 4 keeps page 4, so previous then gives 3.
		tap(next);
		tap(previous);
		assertPage(3);
	}

	/** The page counter is the value of the scene's group-12 sprite. */
	private void assertPage(int page) throws InterruptedException {
		int[] shown = { 0 };
		waitUntil(() -> {
			IntList counters = SpriteWorld.groups[12];
			for (int i = 0; i < counters.size; i++)
				if (counters.values[i] != -1)
					shown[0] = ((Integer) GameData.values.get(counters.values[i])).intValue() / 2880;
			return shown[0] == page;
		});
		assertEquals(page, shown[0]);
	}

	/**
	 * The pause panel (type 37, its items' touch areas type 39): Resume closes it; Restart and Levels
	 * ask first (type 29): Yes goes on, No goes back to the panel and keeps the level.
	 */
	@Test
	public void pausePanelResumesAndAsksBeforeLeavingTheLevel() throws Exception {
		GameData.vars[4] = 2 * 2880;
		showScene(3);
		// The piece's start x tells a move apart from a restart.
		int start = waitForActor(10).node.x();
		tap(waitForControl(5760));
		tap(waitForControl(14400));
		// Touch area 0 is Resume.
		tap(waitForActor(39, 0));
		waitUntil(() -> actor(37, 0) == null);
		assertNull(actor(37, 0));
		// The tap to the right before pausing moved the piece, and Resume kept the move.
		assertTrue(waitForActor(10).node.x() > start);

		tap(waitForControl(14400));
		// Area 1, Restart, asks first; Yes, area 0 of the question, puts the piece back at its
		// start.
		tap(waitForActor(39, 1));
		waitForActor(29);
		tap(waitForActor(39, 0));
		waitUntil(() -> actor(10, 0) != null && actor(10, 0).node.x() == start);
		assertEquals(start, waitForActor(10).node.x());

		tap(waitForControl(14400));
		// Area 2, Levels, asks; No, area 1, goes back to the panel and stays in scene 3, then
		// Levels and Yes reach the level select.
		tap(waitForActor(39, 2));
		waitForActor(29);
		tap(waitForActor(39, 1));
		waitUntil(() -> actor(29, 0) == null);
		assertNull(actor(29, 0));
		assertEquals(3, screen.phase);
		tap(waitForActor(39, 2));
		waitForActor(29);
		tap(waitForActor(39, 0));
		waitForScene(12);
	}

	/** The caption (type 42, group 32) restarts the level: the piece that moved is back at its start. */
	@Test
	public void tapOnTheCaptionRestartsTheLevel() throws Exception {
		GameData.vars[4] = 2 * 2880;
		showScene(3);
		int start = waitForActor(10).node.x();
		tap(waitForControl(5760));
		// The move is waited for first; otherwise the restart check could pass on a piece that
		// never moved.
		waitUntil(() -> actor(10, 0) != null && actor(10, 0).node.x() != start);
		assertTrue(waitForActor(10).node.x() > start);
		tap(waitForActor(42));
		waitUntil(() -> actor(10, 0) != null && actor(10, 0).node.x() == start);
		assertEquals(start, waitForActor(10).node.x());
	}

	@Test
	public void backControlOfTheLevelSelectShowsTheMainMenu() throws Exception {
		showScene(12);
		tap(waitForActor(16));
		waitForScene(2);
	}

	private int liveSprites() {
		int count = 0;
		synchronized (screen) {
			// Only ids 1 to 999 are counted.
			for (int pid = 1; pid < 1000; pid++)
				if (screen.gameWorld.getSprite(pid) != null)
					count++;
		}
		return count;
	}
}
