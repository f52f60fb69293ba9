/*
 * Registers a console package with the shadow package manager, then starts LauncherActivity, which
 * shows a waiting dialog while the console is not ready. One test makes the console's social
 * service resolvable, then expects the dialog to close and SolonGame to start. The other lets 120
 * seconds of looper time pass and expects the launcher to finish without starting anything.
 * installConsole and makeConsoleReady are static so that ConsoleValuesTest can set up the same
 * console before its game starts.
 */
package platforms.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The launcher on a device with the console (the stand-in's app "norrolio.gameconsole", API level 14). */
@RunWith(RobolectricTestRunner.class)
public class ConsoleStartTest {

	private LauncherActivity launcher;
	private Dialog dialog;

	static void installConsole() {
		PackageInfo console = new PackageInfo();
		console.packageName = "norrolio.gameconsole";
		console.versionCode = 14;
		console.applicationInfo = new ApplicationInfo();
		console.applicationInfo.packageName = console.packageName;
		packages().installPackage(console);
	}

	/** The console is ready once its social service resolves. */
	static void makeConsoleReady() {
		// Readiness means that an intent with the SOCIAL_SERVICE action resolves to this service,
		// which needs both the service and its intent filter.
		ComponentName socialService = new ComponentName("norrolio.gameconsole", "norrolio.gameconsole.SocialService");
		packages().addServiceIfNotPresent(socialService);
		packages().addIntentFilterForService(socialService, new IntentFilter("norrolio.gameconsole.action.SOCIAL_SERVICE"));
	}

	private static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	@Before
	public void startWithConsoleNotReady() {
		installConsole();
		launcher = Robolectric.buildActivity(LauncherActivity.class).create().resume().get();
		// Two seconds of main-looper time run what the launcher posted on resume, after which the
		// wait dialog must be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void consoleGettingReadyEndsTheWaitAndStartsTheGame() throws Exception {
		makeConsoleReady();
		// Within 500 ms of looper time the launcher must notice the ready console, close the
		// dialog and start SolonGame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());
		assertEquals(SolonGame.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void consoleNeverReadyTimesOutAndClosesTheLauncher() {
		// 120 seconds of looper time pass without the console getting ready. The null check below
		// shows that no game was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertFalse(dialog.isShowing());
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
