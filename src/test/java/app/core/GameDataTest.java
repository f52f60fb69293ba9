/*
 * Checks that the level flags written by GameData.saveVariables come back through the private
 * loadVariables, and that deleteVariables clears both the array and what a later load reads.
 * FileStorage gets the Robolectric application before any file is written.
 */
package app.core;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platforms.Android.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	/**
	 * loadVariables is private, so it is looked up and invoked by reflection as a static method,
	 * with a null receiver.
	 */
	private static void loadVariables() throws Exception {
		Method load = GameData.class.getDeclaredMethod("loadVariables");
		load.setAccessible(true);
		load.invoke(null);
	}

	@Test
	public void levelFlagsSurviveSaveAndLoad() throws Exception {
		FileStorage.setContext(RuntimeEnvironment.getApplication());
		GameData.levelScores = new int[8];
		GameData.levelScores[2] = 2880;
		GameData.levelScores[7] = 2880;
		GameData.saveVariables();
		assertTrue(FileStorage.fileExists("PersistentVariablesRecord"));

		// The array is emptied before loading, so the assertion proves that the flags came from
		// the saved record and not from memory.
		GameData.levelScores = new int[8];
		loadVariables();
		assertArrayEquals(new int[] {0, 0, 2880, 0, 0, 0, 0, 2880}, GameData.levelScores);

		GameData.deleteVariables();
		assertArrayEquals(new int[8], GameData.levelScores);
		// A load after deleteVariables still gives all zeros, so the saved flags are gone as well.
		loadVariables();
		assertArrayEquals(new int[8], GameData.levelScores);
	}
}
