/*
 * Decides how to start the game each time this activity resumes. On API level 14 or higher it runs
 * console initialization, which later calls LauncherRunnable, or LauncherFinishRunnable on timeout
 * or cancel. On lower levels, or if initialize throws, it opens SolonGame directly and finishes.
 */
package platforms.Android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import norrolio.gameconsole.services.ConsoleServices;
import norrolio.gameconsole.services.ServiceUtils;

public class LauncherActivity extends Activity {

	ConsoleServices gameServices;
	private int sdkVersion;
	private GameApplication gameApplication;
	
	final boolean launchGameFromLauncher() {
		Intent intent = ServiceUtils.createLaunchIntent(getPackageName(), "launchEvent_gameFromLauncher");
		try {
			startActivity(intent);
			// Reached only if startActivity did not throw, so a missing target leaves the launcher
			// open for the SolonGame fallback.
			finish();

			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
	
	final void launchSolonGame() {
		Intent intent = new Intent();
		intent.setClass(this, SolonGame.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		gameApplication = (GameApplication)getApplication();
		gameServices = new ConsoleServices(this);
		sdkVersion = gameServices.getApiLevel();
		if (sdkVersion >= 14) {
			try {
				gameApplication.initialize(this, gameServices, new LauncherRunnable(this), new LauncherFinishRunnable(this));
				return;
			} catch (Exception e) {
			}
		}
		launchSolonGame();
	}
}
