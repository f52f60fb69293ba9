package app.engine;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import app.RunningProgram;
import app.core.GameData;
import app.core.IndexedList;
import app.core.IntList;

import org.junit.Test;

/** Contact between the level select's cursor (group 21) and a level's highlight (group 20). */
public class ThreatTrackerTest extends RunningProgram {
	@Test
	public void pressOnALevelTouchesItsHighlightAndMovingOffEndsTheContact() throws Exception {
		showScene(12);
		touch(MotionEvent.ACTION_DOWN, waitForActor(20));
		assertEquals(1, waitForContacts(screen, 1));
		touch(MotionEvent.ACTION_MOVE, 1, 1);
		assertEquals(0, waitForContacts(screen, 0));
	}

	/** The number of sprites the cursor is in contact with, once it is the expected one (or -1: no cursor). */
	private static int waitForContacts(HeartsGameScreen screen, int expected) throws InterruptedException {
		// -1 stays when no group 21 slot is filled, so the loop runs to its 5 s limit and returns
		// -1.
		int contacts = -1;
		long end = System.currentTimeMillis() + 5000L;
		while (contacts != expected && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			synchronized (screen) {
				// Slots holding -1 are empty. With several cursors, the last filled one decides
				// the count.
				IntList cursors = SpriteWorld.groups[21];
				for (int i = 0; i < cursors.size; i++)
					if (cursors.values[i] != -1)
						contacts = ((IndexedList) GameData.tertiaryData.get(cursors.values[i])).getEntryCount();
			}
		}
		return contacts;
	}
}
