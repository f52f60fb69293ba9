package norrolio.common.logger;

import android.content.Intent;

import norrolio.common.MonitoredWakeLock;
import norrolio.gameconsole.services.IntentService;

/**
 * LoggingService - the background service that sends logs to the server.
 */

public class LoggingService extends IntentService {

    /**
     * One lock serves every start, so a start that comes before the work of an earlier one has run
     * leaves no lock held.
     */
    private MonitoredWakeLock wakeLock = null;

    public LoggingService() {
        super("LoggingServiceWorkerThread");
    }

    @Override
    protected final void handleWork() {
        try {
            RemoteLogger.getInstance().debug("LoggingService - Starting.");

            RemoteLogger.getInstance().uploadShippableLog();
        }
        finally {
            // Runs even if the upload throws, so the lock taken in onStart is not left held.
            wakeLock.release();
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        if (wakeLock == null) {
            wakeLock = new MonitoredWakeLock(this, "norrolio.common.logger.LoggingService.WakeLock", (byte) 0);
            // Reference counting is off, so the single release in handleWork ends the hold.
            wakeLock.disableReferenceCounting();
        }
        // The lock is taken before the worker thread starts, so the device stays awake until
        // handleWork runs.
        wakeLock.acquire();

        super.onStart(intent, startId);
    }
}
