package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.GameData;
import app.core.TimeScale;
import app.engine.Display;
import app.ui.TileGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.SolonGame;
import platforms.engine.Font;
import platforms.engine.ResourceManager;

/** The data files of src/main/assets, read by the program's own loaders. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {

	/** SolonGame.onCreate runs GameData.loadAll and ResourceManager.init; each display size then builds its tables. */
	@Test
	public void dataLoadsForEachDisplaySize() {
		// create() alone runs onCreate, which loads the data; no surface or frame loop is needed
		// here.
		Robolectric.buildActivity(SolonGame.class).create();
		assertEquals(14, GameData.levels.length);
		assertTrue(ResourceManager.strings.length >= 136);
		// 480x800 last: the tables stay those of the display the other tests of this process use
		int[][] sizes = {{192, 320}, {288, 480}, {480, 800}};
		for (int[] size : sizes) {
			// The display size is set directly, so the scales must be updated before the resources
			// are rebuilt, and the width check below depends on the new scale.
			Display.width = size[0];
			Display.height = size[1];
			TimeScale.updateScales();
			ResourceManager.initResources();
			assertNotNull(Font.fonts[26]);
			assertEquals(0, TileGrid.tilesetId);
			assertNotNull(ResourceManager.getGroup(TileGrid.tilesetId));
			// a piece (sequence 10, 20 x 20 reference units) is drawn at the display's scale
			assertEquals(TimeScale.toPixelsX(20 * 2880, true), ResourceManager.getAnimation(10, 0).frames[0].width);
		}
	}
}
