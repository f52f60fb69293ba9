package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.engine.HeartsGameScreen;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import platforms.Android.FileStorage;
import platforms.Android.GlRenderer;
import platforms.engine.Font;
import platforms.engine.TestFont;

@RunWith(RobolectricTestRunner.class)
public class WidgetInputTest {
	private Font font;
	private final List<String> fired = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		font = TestFont.install();
	}

	@After
	public void tearDown() throws Exception {
		TestFont.restore();
	}

	/**
	 * Records each fired action as label:keys, in firing order.
	 */
	private <T extends Item> T listened(T item) {
		item.setListener((source, keys) -> fired.add(source.getLabel() + ":" + keys));
		return item;
	}

	@Test
	public void tileGridPressMovesTheSelectionAndReleaseOrKeyFires() {
		// stacked, top aligned, interactive; each item is 12 high plus a padding of 240 / 3
		TileGrid grid = new TileGrid(0, 0, 240, 400, 1, 1, 6, null, font);
		Item first = listened(new Item("a", font, font));
		Item second = listened(new Item("b", font, font));
		grid.addItem(first);
		grid.addItem(second);

		// The first item with its padding covers 0 to 12 + 80 = 92, so y 5 selects it and y 100
		// selects the second.
		grid.onPointerEvent(10, 5, false);
		assertSame(first, grid.getSelectedItem());
		grid.onPointerEvent(10, 100, false);
		assertSame(second, grid.getSelectedItem());
		// A release (true) fires the selected item with 256. Idling lets anything the release
		// posted run before the key.
		grid.onPointerEvent(10, 100, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Key 32 fires the selection again and reports 32.
		grid.handleKey(32);

		assertEquals(Arrays.asList("b:256", "b:32"), fired);
	}

	@Test
	public void bottomAlignedTileGridStacksItemsByTheirHeightAndPadding() {
		// 3 items of 12 plus two paddings of 80 end at the bottom, 400: they start at 204, 296 and 388
		TileGrid grid = new TileGrid(0, 0, 240, 400, 3, 1, 6, null, font);
		Item[] items = {new Item("a", font, font), new Item("b", font, font), new Item("a", font, font)};
		for (Item item : items)
			grid.addItem(item);

		// the padding below the second item is still its own
		grid.onPointerEvent(10, 380, false);
		assertSame(items[1], grid.getSelectedItem());
		// 390 lies in the third item, 388 to 400.
		grid.onPointerEvent(10, 390, false);
		assertSame(items[2], grid.getSelectedItem());
	}

	@Test
	public void optionItemCyclesThroughDistinctOptionsBothWays() {
		OptionItem option = listened(new OptionItem("Music", font));
		option.addOption("off");
		option.addOption("low");
		option.addOption("high");
		option.addOption("low");

		// The repeated "low" is not added, so there are three options. Key 4 steps back and wraps
		// from 0 to 2; it would be 3 if the repeat were kept.
		option.onKey(4);
		assertEquals(2, option.getSelectedIndex());
		// Key 32 steps forward and wraps from 2 back to 0.
		option.onKey(32);
		assertEquals(0, option.getSelectedIndex());
		// fireAction also steps forward and reports key 256.
		option.fireAction();
		assertEquals(1, option.getSelectedIndex());
		assertEquals(Arrays.asList("Music:4", "Music:32", "Music:256"), fired);
	}

	@Test
	public void highscoreFormRanksANewScoreAndStoresTheTable() throws Exception {
		HighscoreForm form = newHighscoreForm(null);

		// Added out of order. The stored table must still list them highest first.
		form.addScore(50);
		form.addScore(120);
		form.addScore(80);

		String stored = new String(FileStorage.readFile("HighscoresRecord"), "ISO-8859-1");
		// Scores are stored as four zero-padded digits, e.g. 120 as "0120".
		int first = stored.indexOf("0120"), second = stored.indexOf("0080"), third = stored.indexOf("0050");
		assertTrue(first >= 0 && first < second && second < third);
	}

	/** A ranked score opens the name entry: down steps the letter, fire moves on and the third confirms. */
	@Test
	public void highscoreFormStoresTheNameEnteredForANewScore() throws Exception {
		HighscoreForm form = newHighscoreForm(null);

		form.addScore(70);
		// The name starts as AAA, and 64 steps the first letter to B.
		form.onKeyAction(64);
		for (int letter = 0; letter < 3; letter++)
			form.onKeyAction(256);

		// Each entry is name length and name, score length and four-digit score, then a zero byte.
		// Unused entries have an empty name and 0000.
		assertEquals("\3BAA\4" + "0070\0" + "\0\4" + "0000\0" + "\0\4" + "0000\0", new String(FileStorage.readFile("HighscoresRecord"), "ISO-8859-1"));
	}

	/** A record cut short, as an interrupted write leaves it, gives an empty table. */
	@Test
	public void highscoreFormResetsACutRecord() throws Exception {
		// The length byte says 3, but only two name bytes follow.
		HighscoreForm form = newHighscoreForm(new byte[] {3, 'A', 'B'});

		form.addScore(5);

		// the new score with the default name, and two empty entries
		assertEquals("\3AAA\4" + "0005\0" + "\0\4" + "0000\0" + "\0\4" + "0000\0", new String(FileStorage.readFile("HighscoresRecord"), "ISO-8859-1"));
	}

	private HighscoreForm newHighscoreForm(byte[] record) throws Exception {
		if (HeartsGameScreen.instance == null)
			HeartsGameScreen.init(null); // no view: nothing here draws
		FileStorage.setContext(RuntimeEnvironment.getApplication());
		// Each test starts from a fresh record, or from the given bytes.
		FileStorage.deleteFile("HighscoresRecord");
		if (record != null)
			FileStorage.writeFile("HighscoresRecord", record);
		return new HighscoreForm(240, 400, null, font);
	}

	/** The text's rows are drawn through GL, each moved to its place; the view starts a third down. */
	@Test
	public void textScrollerDrawsTheNextLineBelowTheRowsALineWrapsTo() throws Exception {
		List<Object> rows = new ArrayList<Object>();
		GL10 gl10 = GlRenderer.gl10;
		GL11 gl11 = GlRenderer.gl11;
		int screenHeight = HeartsGameScreen.screenHeight;
		// Every GL call is swallowed: int results become 0, others null. Only the y of each
		// glTranslatef is kept.
		GlRenderer.gl10 = GlRenderer.gl11 = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (proxy, method, args) -> {
			if (method.getName().equals("glTranslatef"))
				rows.add(args[1]);
			return method.getReturnType() == int.class ? 0 : null;
		});
		// The expected rows depend on this height: 400 / 3 = 133 is where the view starts.
		HeartsGameScreen.screenHeight = 400;
		try {
			// 40 letters of 8 wrap onto two rows of the 236 wide view
			char[] wrapped = new char[40];
			Arrays.fill(wrapped, 'a');
			// 40 letters of 8 are 320 wide, more than 236, so two rows. Rows are 10 apart: 133 and
			// 143, then "b" at 153.
			new TextScroller(240, 400, new String[] {new String(wrapped), "b"}, null, font).paint(GlRenderer.getInstance());
		} finally {
			// Put back even on failure, so later tests get the earlier GL and height.
			GlRenderer.gl10 = gl10;
			GlRenderer.gl11 = gl11;
			HeartsGameScreen.screenHeight = screenHeight;
		}
		// the OK label, then the two rows of the first line, then the second line
		assertEquals(Arrays.asList(390f, 133f, 143f, 153f), rows);
	}
}
