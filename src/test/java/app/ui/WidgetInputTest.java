package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

import platforms.Android.FileStorage;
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

		grid.onPointerEvent(10, 5, false);
		assertSame(first, grid.getSelectedItem());
		grid.onPointerEvent(10, 100, false);
		assertSame(second, grid.getSelectedItem());
		grid.onPointerEvent(10, 100, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.handleKey(32);

		assertEquals(Arrays.asList("b:256", "b:32"), fired);
	}

	@Test
	public void optionItemCyclesThroughDistinctOptionsBothWays() {
		OptionItem option = listened(new OptionItem("Music", font));
		option.addOption("off");
		option.addOption("low");
		option.addOption("high");
		option.addOption("low");

		option.onKey(4);
		assertEquals(2, option.getSelectedIndex());
		option.onKey(32);
		assertEquals(0, option.getSelectedIndex());
		option.fireAction();
		assertEquals(1, option.getSelectedIndex());
		assertEquals(Arrays.asList("Music:4", "Music:32", "Music:256"), fired);
	}

	@Test
	public void highscoreFormRanksANewScoreAndStoresTheTable() throws Exception {
		if (HeartsGameScreen.instance == null)
			HeartsGameScreen.init(null); // no view: nothing here draws
		FileStorage.setContext(RuntimeEnvironment.getApplication());
		FileStorage.deleteFile("HighscoresRecord");
		HighscoreForm form = new HighscoreForm(240, 400, null, font);

		form.addScore(50);
		form.addScore(120);
		form.addScore(80);

		String stored = new String(FileStorage.readFile("HighscoresRecord"), "ISO-8859-1");
		int first = stored.indexOf("0120"), second = stored.indexOf("0080"), third = stored.indexOf("0050");
		assertTrue(first >= 0 && first < second && second < third);
	}
}
