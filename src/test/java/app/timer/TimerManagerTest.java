package app.timer;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.Actor;
import app.core.GameData;
import app.engine.HeartsGameScreen;
import app.engine.SpriteWorld;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {
	private SpriteWorld world;
	private TimerManager timers;

	@Before
	public void setUp() {
		if (GameData.levels == null)
			Robolectric.buildActivity(SolonGame.class).create(); // loads the data files
		if (HeartsGameScreen.instance == null)
			HeartsGameScreen.init(null); // no view: nothing here draws
		world = HeartsGameScreen.instance.gameWorld;
		// The screen and the timer manager are shared, so each test starts with an empty world, no
		// timers and no queued tasks.
		world.clearAll();
		timers = TimerManager.getInstance();
		timers.clear();
		HeartsGameScreen.instance.pendingTasks.removeAllElements();
	}

	// Kind 11 adds 14400 to its owner's value each time it runs.
	private int counter() {
		int pid = world.addSprite(Actor.create(new short[0]));
		// The count lives in GameData.values under the sprite's pid and starts at 0.
		GameData.values.put(pid, new Integer(0));
		return pid;
	}

	private static int value(int pid) {
		return ((Integer) GameData.values.get(pid)).intValue();
	}

	@Test
	public void eventFiresOnceAfterItsDelay() {
		int pid = counter();
		timers.add(new TimerEvent(11, pid, world.getSprite(pid).id, 300, false));
		// 299 ms is 1 short of the 300 ms delay, and the next 1 ms reaches it exactly: the event
		// fires on the due time itself.
		timers.update(299);
		assertEquals(0, value(pid));
		timers.update(1);
		assertEquals(14400, value(pid));
		// Running well past the delay does not fire it a second time.
		timers.update(1000);
		assertEquals(14400, value(pid));
		// the handler re-arms itself through the screen's queue, not by firing again
		assertEquals(1, HeartsGameScreen.instance.pendingTasks.size());
	}

	@Test
	public void eventOfAGoneOrReplacedOwnerIsDropped() {
		int pid = counter();
		// The serial tells one sprite in a pid slot from a later sprite in the same slot.
		int serial = world.getSprite(pid).id;
		world.markForRemoval(pid);
		world.removeMarked();
		// gone: the slot is empty (running the handler would fail on the missing value)
		timers.add(new TimerEvent(11, pid, serial, 300, false));
		timers.update(300);
		// Long.MAX_VALUE: no event is left pending.
		assertEquals(Long.MAX_VALUE, timers.getNextTime());

		// replaced: a new sprite took the pid; only the event carrying its serial runs
		assertEquals(pid, counter());
		timers.add(new TimerEvent(11, pid, serial, 300, false));
		timers.add(new TimerEvent(11, pid, world.getSprite(pid).id, 300, false));
		timers.update(300);
		assertEquals(14400, value(pid));
		assertEquals(Long.MAX_VALUE, timers.getNextTime());
	}
}
