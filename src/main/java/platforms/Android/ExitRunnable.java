/*
 * Shuts the app down on the UI thread: it ends the session, flushes logs, releases the wake lock,
 * then kills this process.
 */
package platforms.Android;

import android.os.Process;

import platforms.engine.ResourceManager;

final class ExitRunnable implements Runnable {
	
	private SolonGame game;

	ExitRunnable(SolonGame owner) {
		game = owner;
	}
	
	@Override
	public final void run() {
		game.exitGame();
		// flush logs on exit
		game.logger.dumpDeferred();
		ResourceManager.releaseWakeLock();
		Process.killProcess(Process.myPid());
	}
}
