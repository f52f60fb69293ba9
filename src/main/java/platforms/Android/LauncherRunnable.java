/*
 * Once services are ready, hands off to the console launcher when the intent has no launch-source
 * extra and the game is registered. Otherwise, or when registration checking throws, it starts
 * SolonGame directly.
 */
package platforms.Android;

final class LauncherRunnable implements Runnable {
	
	private LauncherActivity activity;

	LauncherRunnable(LauncherActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void run() {
		boolean started = false;
		if (activity.getIntent().getStringExtra("game.launch.source") == null) {
			try {
				started = activity.gameServices.isGameRegistered(activity.getPackageName());
			} catch (Exception e) {
			}
			if (started)
				started = activity.launchGameFromLauncher();
		}
		if (!started)
			activity.launchSolonGame();
	}

}
