package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.Actor;
import app.core.GameData;
import app.core.IntList;
import app.engine.SceneController;
import app.engine.SpriteWorld;

import org.junit.Test;

import platforms.Android.FileStorage;

/** The scene layouts of levels.bin, built and played by the running program. */
public class ScenesTest extends RunningProgram {
	@Test
	public void eachSceneBuildsItsSprites() throws Exception {
		for (int scene = 0; scene < 14; scene++) {
			screen.setPendingState(scene);
			// each record of the layout makes one sprite; the scene's scripts may add more
			int records = GameData.levels[scene][0];
			long end = System.currentTimeMillis() + 10000L;
			while ((screen.phase != scene || liveSprites() < records) && System.currentTimeMillis() < end)
				Thread.sleep(5);
			assertEquals(scene, screen.phase);
			assertTrue("scene " + scene, liveSprites() >= records);
		}
	}

	/** Level 1: seven moves to the right reach the block; with no block left the flag is set and saved. */
	@Test
	public void levelOnePlayedToItsEndSavesItsFlag() throws Exception {
		FileStorage.deleteFile("PersistentVariablesRecord");
		// level 1 as the level select starts it
		GameData.levelTimers[4] = 2 * 2880;
		screen.setPendingState(3);
		int right = waitForHolder(5760);
		for (int move = 0; move < 7; move++) {
			synchronized (screen) {
				SceneController.refreshTredenary(right);
			}
			Thread.sleep(50);
		}
		long end = System.currentTimeMillis() + 10000L;
		while (!FileStorage.fileExists("PersistentVariablesRecord") && System.currentTimeMillis() < end)
			Thread.sleep(5);
		// the flag is read back from the saved file
		synchronized (screen) {
			GameData.loadAll();
			assertEquals(2880, GameData.levelScores[0]);
		}
	}

	@Test
	public void pressOnAMainMenuButtonChangesTheScene() throws Exception {
		showScene(2);
		// the button of type 5 leads to the level select
		tap(waitForActor(5));
		waitForScene(12);
	}

	/** The caption (type 42, group 32) restarts the level: the piece that moved is back at its start. */
	@Test
	public void tapOnTheCaptionRestartsTheLevel() throws Exception {
		GameData.levelTimers[4] = 2 * 2880;
		showScene(3);
		int start = waitForActor(10).node.x();
		tap(screen.gameWorld.getSprite(waitForHolder(5760)));
		long end = System.currentTimeMillis() + 5000L;
		while (waitForActor(10).node.x() == start && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertTrue(waitForActor(10).node.x() > start);
		tap(waitForActor(42));
		end = System.currentTimeMillis() + 5000L;
		while (waitForActor(10).node.x() != start && System.currentTimeMillis() < end)
			Thread.sleep(5);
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
			for (int pid = 1; pid < 1000; pid++)
				if (screen.gameWorld.getSprite(pid) != null)
					count++;
		}
		return count;
	}

	/** The level's control (group 33) whose number selects the given direction. */
	private int waitForHolder(int direction) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000L;
		while (System.currentTimeMillis() < end) {
			synchronized (screen) {
				IntList holders = SpriteWorld.groups[33];
				for (int i = 0; screen.phase == 3 && i < holders.size; i++)
					if (holders.values[i] != -1
							&& ((Integer) GameData.quaternaryData.get(holders.values[i])).intValue() == direction)
						return holders.values[i];
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no control for direction " + direction);
	}
}
