/*
 * Sets up remote logging and the crash handler when the process starts, and runs console service
 * initialization for the activities. If services are not ready yet, initialize shows a cancelable
 * progress dialog and starts InitCountdownTimer. That timer shares the done and cancelled flags
 * with CancelListener, dismisses progressDialog, and runs onReady or onTimeout.
 */
package platforms.Android;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import norrolio.common.logger.RemoteLogger;
import norrolio.common.logger.SslLogUploader;
import norrolio.gameconsole.services.ConsoleConnectionException;
import norrolio.gameconsole.services.ConsoleServiceException;
import norrolio.gameconsole.services.ConsoleServices;

public class GameApplication extends Application {

	private RemoteLogger logger = RemoteLogger.getInstance();
	ProgressDialog progressDialog;

	public final void initialize(Context context, ConsoleServices services, Runnable onReady, Runnable onTimeout) throws ConsoleServiceException, ConsoleConnectionException {
		// Ready services run onReady at once on the caller's thread, and no dialog is shown.
		if (services.isReady()) {
			if (onReady != null)
				onReady.run();
		} else {
			AtomicBoolean done = new AtomicBoolean(false);
			final AtomicBoolean cancelled = new AtomicBoolean(false);

			progressDialog = ProgressDialog.show(context, "", "Initializing Playscape...", true, true, new CancelListener(this, cancelled));

			InitCountdownTimer countdown = new InitCountdownTimer(this, done, cancelled, services, onTimeout, onReady);
			countdown.start();
		}
	}

	@Override
	public void onCreate() {
		// Initialize and activate the logger
		logger.activate(this, "game_log", new SslLogUploader(this, "https://server.example/services/LoggingService/WriteToLog"));
		// The instanceof check stops a later onCreate from replacing an installed CrashHandler.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}
}
