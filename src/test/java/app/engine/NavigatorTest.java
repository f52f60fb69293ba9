package app.engine;

import static org.junit.Assert.assertEquals;

import app.RunningProgram;

import org.junit.After;
import org.junit.Test;

/** Strokes queued on the level select between two updates; each press starts a cursor (group 21). */
public class NavigatorTest extends RunningProgram {
	@Test
	public void twoStrokesBeforeAnUpdateAreBothPlayed() throws Exception {
		Navigator slot = pausedLevelSelect();
		stroke(slot);
		stroke(slot);
		play(slot, 6);
		assertEquals(2, cursors());
	}

	/** A second release in a row is not counted against the two strokes that may wait. */
	@Test
	public void aRepeatedReleaseLeavesTheStrokeLimit() throws Exception {
		Navigator slot = pausedLevelSelect();
		slot.submit(30, 400, 1);
		slot.submit(30, 400, 4);
		slot.submit(30, 400, 4);
		play(slot, 3);
		stroke(slot);
		stroke(slot);
		stroke(slot); // waits for the first two to be played, so it is dropped
		play(slot, 9);
		assertEquals(3, cursors());
	}

	/** The level select with its frame loop stopped: the test plays the first finger's samples. */
	private Navigator pausedLevelSelect() throws InterruptedException {
		showScene(12);
		waitForActor(20);
		screen.pause();
		// Samples go to slot 0 directly, not through onTouchEvent.
		Navigator slot = BoardController.getInstance().slots[0];
		// Cleared, so samples from earlier touches do not count.
		slot.reset();
		return slot;
	}

	/** The frame of the updates would have handled the cursors that the releases scheduled. */
	@After
	public void dropScheduledUpdates() {
		// Left scheduled, these handlers would run in a later test's world.
		screen.gameWorld.clearRemovalHandlers();
	}

	/** A press, a move and a release beside the level buttons. */
	private static void stroke(Navigator slot) {
		slot.submit(30, 400, 1);
		slot.submit(40, 420, 2);
		slot.submit(40, 420, 4);
	}

	private static void play(Navigator slot, int updates) {
		// Updates are called directly, since the frame loop is paused.
		for (int i = 0; i < updates; i++)
			slot.update(20);
	}

	private static int cursors() {
		// count skips vacant -1 slots, unlike size.
		return SpriteWorld.groups[21].count;
	}
}
