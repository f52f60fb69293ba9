/*
 * Reports an uncaught throwable to logcat and sends its message and stack trace to the remote
 * logger, then asks the running game activity to exit if one exists. After the first call the
 * handling flag skips the report, but the finally block still requests the exit. An error thrown
 * while reporting is swallowed so the exit still happens.
 */
package platforms.Android;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import norrolio.common.logger.LogLevel;
import norrolio.common.logger.RemoteLogger;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private boolean handling;
	
	private static void reportCrash(final Throwable throwable) {
		Log.e("SolonGame", "CRASH - UNHANDLED EXCEPTION", throwable);
		final StringWriter writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		final String stackTrace = writer.toString();
		printWriter.close();
		final String logMsg = String.format("CRASH - UNCAUGHT EXCEPTION message = %s, stacktrace = %s", throwable.getMessage(), stackTrace);
		RemoteLogger.getInstance().log(LogLevel.ERROR, null, logMsg, false);
	}
	
	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Avoid recursive crash handling in exitApp
			if (handling)
				return;
			handling = true;
			reportCrash(ex);
		} catch (Throwable reportError) {
			// A failing crash report must not stop the exit below
		} finally {
			if (SolonGame.instance != null)
				SolonGame.instance.exitApp();
		}
	}
}
