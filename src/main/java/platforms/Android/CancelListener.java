/*
 * Sets the shared cancelled flag when the progress dialog is cancelled, so InitCountdownTimer's
 * next tick takes the timeout path.
 */
package platforms.Android;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

final class CancelListener implements android.content.DialogInterface.OnCancelListener {

	private GameApplication application;
	private AtomicBoolean cancelled;

	CancelListener(GameApplication owner, AtomicBoolean cancelled) {
		this.application = owner;
		this.cancelled = cancelled;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		cancelled.set(true);
	}
}
