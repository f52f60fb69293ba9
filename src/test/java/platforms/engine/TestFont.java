package platforms.engine;

import app.core.GameData;
import app.core.TextWrapper;
import app.core.TimeScale;
import app.engine.Display;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import platforms.Android.SolonGame;

/**
 * Test fixture: installs a two-glyph font as every Font.fonts entry on a 240 x 400 display (one
 * display pixel per reference pixel), and puts the program's own fonts back afterwards. Space 4,
 * tab 16, line height 10; 'a' is 6 wide at offset 1 with advance 8, 'b' is 5 wide at offset 0
 * with advance 7; '1' is drawn like 'a'.
 */
public final class TestFont {
	/**
	 * Holds fontInfo, fontGlyphs, Font.fonts, width and height in that order; restore reads them
	 * back by index.
	 */
	private static Object[] saved;

	/**
	 * Replaces the font tables for every slot and returns the first font built from them.
	 */
	public static Font install() throws Exception {
		loadData();
		saved = new Object[] {getStatic("fontInfo"), getStatic("fontGlyphs"), Font.fonts, Display.width, Display.height};
		// All 27 entries get the same metrics and glyphs, so every font built from them behaves
		// alike.
		int[][] info = new int[27][];
		int[][][] glyphs = new int[27][][];
		for (int i = 0; i < info.length; i++) {
			info[i] = new int[] {0, 4, 16, 10};
			// Columns 3 to 5 are width, offset and advance as the class comment gives them ('a':
			// 6, 1, 8). The '1' row repeats the 'a' row.
			glyphs[i] = new int[][] {{'a', 0, 6, 1, 8, 10, 0, 0, 6, 10}, {'b', 0, 5, 0, 7, 10, 6, 0, 11, 10},
					{'1', 0, 6, 1, 8, 10, 0, 0, 6, 10}};
		}
		setStatic("fontInfo", info);
		setStatic("fontGlyphs", glyphs);
		setDisplay(240, 400);
		Font.initFonts();
		return Font.fonts[0];
	}

	/**
	 * Only valid after install, since saved stays null until then.
	 */
	public static void restore() throws Exception {
		setStatic("fontInfo", saved[0]);
		setStatic("fontGlyphs", saved[1]);
		Font.fonts = (Font[]) saved[2];
		setDisplay((Integer) saved[3], (Integer) saved[4]);
		TextWrapper.init();
	}

	/** The program's start loads the data files before ResourceManager reads its sound table. */
	static void loadData() {
		// The start runs only once; later calls find the levels already loaded.
		if (GameData.levels == null)
			Robolectric.buildActivity(SolonGame.class).create();
	}

	private static void setDisplay(int width, int height) {
		Display.width = width;
		Display.height = height;
		// A zero width or height skips the scale update.
		if (width > 0 && height > 0)
			TimeScale.updateScales();
	}

	static Object getStatic(String name) throws Exception {
		Field field = ResourceManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void setStatic(String name, Object value) throws Exception {
		Field field = ResourceManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
