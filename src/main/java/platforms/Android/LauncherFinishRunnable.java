/*
 * Closes the launcher activity; it is the initialization timeout callback.
 */
package platforms.Android;

final class LauncherFinishRunnable implements Runnable {
	
	private LauncherActivity activity;

	LauncherFinishRunnable(LauncherActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void run() {
		activity.finish();
	}
}
