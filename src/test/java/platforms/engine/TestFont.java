package platforms.engine;

import app.core.GameData;
import app.core.TimeScale;
import app.engine.Display;

import java.lang.reflect.Field;

/**
 * Test fixture: installs a two-glyph font as every Font.fonts entry on a 240 x 400 display (one
 * display pixel per reference pixel). Space 4, tab 16, line height 10; 'a' is 6 wide at offset 1
 * with advance 8, 'b' is 5 wide at offset 0 with advance 7.
 */
public final class TestFont {

	public static Font install() throws Exception {
		// ResourceManager reads its sound table from GameData when its class is set up.
		if (GameData.frameTable1 == null)
			GameData.frameTable1 = new int[41][][];
		int[][] info = new int[27][];
		int[][][] glyphs = new int[27][][];
		for (int i = 0; i < info.length; i++) {
			info[i] = new int[] {0, 4, 16, 10};
			glyphs[i] = new int[][] {{'a', 0, 6, 1, 8, 10, 0, 0, 6, 10}, {'b', 0, 5, 0, 7, 10, 6, 0, 11, 10}};
		}
		setStatic("frameSets", info);
		setStatic("spriteFrameSets", glyphs);
		Display.width = 240;
		Display.height = 400;
		TimeScale.updateScales();
		Font.initFonts();
		return Font.fonts[0];
	}

	static void setStatic(String name, Object value) throws Exception {
		Field field = ResourceManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
