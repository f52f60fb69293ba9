/*
 * Polls console services every 500 ms for up to 120 s while the progress dialog shows. A tick ends
 * the wait on cancellation, running onTimeout, or on readiness, running onReady. The shared done
 * flag makes the first outcome final, so later ticks and onFinish do nothing.
 */
package platforms.Android;

import android.os.CountDownTimer;

import java.util.concurrent.atomic.AtomicBoolean;

import norrolio.gameconsole.services.ConsoleServices;

final class InitCountdownTimer extends CountDownTimer {
	
	private ConsoleServices gameServices;
	private AtomicBoolean cancelled;
	private Runnable onTimeout, onReady;
	private AtomicBoolean done;
	private GameApplication application;

	InitCountdownTimer(GameApplication application, AtomicBoolean done, AtomicBoolean cancelled, ConsoleServices gameServices, Runnable onTimeout, Runnable onReady) {
		super(120000L, 500L);
		this.application = application;
		this.done = done;
		this.cancelled = cancelled;
		this.gameServices = gameServices;
		this.onTimeout = onTimeout;
		this.onReady = onReady;
	}

	@Override
	public final void onFinish() {
		if (done.get())
			return;
		if (application.progressDialog != null)
			application.progressDialog.dismiss();
		onTimeout.run();
	}

	@Override
	public final void onTick(long ms) {
		if (done.get())
			return;
		boolean iscancelled = cancelled.get();
		boolean isReady = true;
		try {
			// If isReady throws, isReady stays true, so a failing check counts as ready.
			isReady = gameServices.isReady();
		} catch (Exception e) {
		}
		if (iscancelled || isReady) {
			done.set(true);
			if (application.progressDialog != null)
				application.progressDialog.dismiss();
			// Cancellation wins when both flags hold.
			if (iscancelled) {
				if (onTimeout != null)
					onTimeout.run();
			} else if (isReady && onReady != null)
				onReady.run();
		}
	}
}
