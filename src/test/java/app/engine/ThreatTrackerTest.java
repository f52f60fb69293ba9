package app.engine;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.core.Actor;
import app.core.GameData;
import app.core.IndexedList;
import app.core.IntList;
import app.core.TimeScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.GameView;
import platforms.Android.SolonGame;

/** Contact between the level select's cursor (group 21) and a level's highlight (group 20). */
@RunWith(RobolectricTestRunner.class)
public class ThreatTrackerTest {
	@Test
	public void pressOnALevelTouchesItsHighlightAndMovingOffEndsTheContact() throws Exception {
		SolonGame game = Robolectric.buildActivity(SolonGame.class).setup().get();
		GameView view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 480, 800);
		HeartsGameScreen screen = HeartsGameScreen.getInstance();
		try {
			// an earlier test of this process may have left a widget open; touches must reach the board
			screen.startPlay();
			screen.setPendingState(12);
			long end = System.currentTimeMillis() + 20000L;
			while ((screen.phase != 12 || SpriteWorld.groups[20].count == 0) && System.currentTimeMillis() < end)
				Thread.sleep(5);
			Thread.sleep(100);
			Actor highlight;
			synchronized (screen) {
				IntList highlights = SpriteWorld.groups[20];
				int i = 0;
				while (highlights.values[i] == -1)
					i++;
				highlight = screen.gameWorld.getSprite(highlights.values[i]);
			}
			int x = highlight.node.x() + TimeScale.ticksToTilesX(highlight.node.width(), true) / 2 + HeartsGameScreen.totalScore;
			int y = highlight.node.y() + TimeScale.ticksToTilesY(highlight.node.height(), true) / 2 + HeartsGameScreen.highScore;
			touch(view, MotionEvent.ACTION_DOWN, x, y);
			assertEquals(1, waitForContacts(screen, 1));
			touch(view, MotionEvent.ACTION_MOVE, 1, 1);
			assertEquals(0, waitForContacts(screen, 0));
		} finally {
			screen.pause();
		}
	}

	/** The number of sprites the cursor is in contact with, once it is the expected one (or -1: no cursor). */
	private static int waitForContacts(HeartsGameScreen screen, int expected) throws InterruptedException {
		int contacts = -1;
		long end = System.currentTimeMillis() + 5000L;
		while (contacts != expected && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			synchronized (screen) {
				IntList cursors = SpriteWorld.groups[21];
				for (int i = 0; i < cursors.size; i++)
					if (cursors.values[i] != -1)
						contacts = ((IndexedList) GameData.tertiaryData.get(cursors.values[i])).getEntryCount();
			}
		}
		return contacts;
	}

	private static void touch(GameView view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
