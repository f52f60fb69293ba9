package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import app.RunningProgram;
import app.core.TimeScale;

import org.junit.After;
import org.junit.Test;

/** The game on a device with the console ready (as ConsoleStartTest sets it up): the level values go to the console. */
public class ConsoleValuesTest extends RunningProgram {
	@Override
	protected void beforeStart() {
		ConsoleStartTest.installConsole();
		ConsoleStartTest.makeConsoleReady();
	}

	/** What SolonGame.onResume sets for a console stays for the process; the other tests start without one. */
	@After
	public void forgetTheConsole() {
		// 0 in all three is the state with no console.
		TimeScale.consoleSupported = TimeScale.useConsole = TimeScale.consoleConnected = 0;
	}

	@Test
	public void finishingLevelOneSubmitsItsValue() throws Exception {
		// the game started once the console's social service connected (SocialServiceCallback)
		assertEquals(2880, TimeScale.consoleConnected);
		playLevelOne();
		// -1 means no value has been seen yet.
		float[] submitted = { -1 };
		// Retried until a SUBMIT_VALUES broadcast carries 1 for level one.
		waitUntil(() -> {
			for (Intent intent : shadowOf(game).getBroadcastIntents())
				if ("norrolio.gameconsole.action.SUBMIT_VALUES".equals(intent.getAction()))
					submitted[0] = intent.getFloatExtra("lvl1$dc1795c8-e74e-4add-b0c5-0f0578a51682@1", -1);
			return submitted[0] == 1f;
		});
		assertEquals(1f, submitted[0], 0f);
	}

	/** The console removed while the game is paused: useConsole still asks for its initialization, which fails. */
	@Test
	public void consoleRemovedWhilePausedTheResumeStillShowsTheGame() {
		// as on a device, unbinding in onPause does not report a disconnection
		shadowOf(game.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		game.onPause();
		// Removed between pause and resume, so the resume's console initialization fails.
		shadowOf(game.getPackageManager()).deletePackage("norrolio.gameconsole");
		game.onResume();
		shadowOf(Looper.getMainLooper()).idle();
		// each resume that starts the game shows a new view
		assertNotSame(view, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
	}
}
