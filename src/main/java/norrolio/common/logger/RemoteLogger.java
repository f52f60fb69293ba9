package norrolio.common.logger;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import norrolio.common.net.AppFileLocator;
import norrolio.gameconsole.services.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ships log entries to remote servers.
 * <p/>
 * <h2> How it works </h2>
 * <p>
 * Get the single instance via getInstance(), call activate() to set up the repository where logs will be stored
 * until they are uploaded. Once ready, call log() to log strings. Each entry is written as a JSON line.
 * <p/>
 * <h2> Log management </h2>
 * <p/>
 * The log is saved to disk to conserve memory. It's saved at the AppFileLocator.resolveFile() path in a single and
 * shared file instance called the "active log file". Whenever the log is dumped, this file is renamed to
 * "shippableLog.txt" and a new active log file is opened in place of the original one. While the shippable file is
 * being uploaded, all incoming log entries are written to the new active file.
 * <p/>
 * <h2> Log dumping </h2>
 * <p>
 * Log dumping can occur in two ways:
 * <ul>
 * <li> When the active log file surpasses the size threshold.</li>
 * <li> When dumpNow() is called manually.</li>
 * </ul>
 * A deferred dump is scheduled with an alarm. A flag tells whether an alarm is already scheduled; if it is, or the
 * logger is not active, the dump is marked as pending instead.
 */
public final class RemoteLogger {

    private Application context;
    private SharedPreferences prefs;
    private LogUploader uploader;

    volatile boolean alarmScheduled;

    private boolean debuggable = false;

    private volatile LogState state = LogState.INACTIVE;
    private volatile boolean dumpPending = false;

    private int deferredDumpDelayMs = 10 * 1000; // delay before a deferred dump, 10 seconds by default

    private static RemoteLogger instance = new RemoteLogger();

    private String tag = "NorrolioRemoteLogger";

    public static RemoteLogger getInstance() {
        return instance;
    }

    /**
     * Holds this instance, so a size check runs against the same fields that log() and dumpNow()
     * change.
     */
    private final Runnable sizeChecker = new SizeCheckTask(this);
    private ScheduledExecutorService executor = null;
    /**
     * Guards uploads only; it is a separate monitor from the one the synchronized methods take, so
     * an upload can overlap log() and dumpNow().
     */
    private final Object lock = new Object();

    private String campaignId;
    private String phoneModel;
    private String appVersion;
    private String appPackage;
    private String androidVersion;
    private String imsi;
    /**
     * Maximum message length in characters; longer messages are cut to this many characters and
     * tagged " (chopped)".
     */
    private int logEntryLimit;
    // size in bytes of the active log file before a dump is triggered.
    int sizeThreshold;
    private int dumpTimeThreshold;
    /**
     * Once the active file is longer than this many bytes, log() drops new entries instead of
     * writing them.
     */
    private int fileSizeLimit;

    File activeLogFile;
    BufferedWriter writer;
    private File shippableFile;

    /**
     * Creates the Remote Logger. Only one instance of the logger is allowed.
     */
    private RemoteLogger() { }

    /**
     * Activates the logger. If an exception is thrown, then there's an error in the configuraton and it must be
     * handled.
     *
     * @param context    a Context instance
     * @param campaignId the unique campaign id for this campaign
     * @param uploader   uploads the shippable log file
     */
    public final synchronized void activate(Application context, String campaignId, LogUploader uploader) {
        // Activation is one-time: any state other than INACTIVE, including DUMPING, is rejected.
        if (this.state != LogState.INACTIVE) {
            throw new IllegalStateException("State must be " + LogState.INACTIVE.toString() + " when calling activate()");
        }


        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }

        if (campaignId == null) {
            throw new IllegalArgumentException("campaignId must not be null!");
        }

        if (uploader == null) {
            throw new IllegalArgumentException("uploader must not be null!");
        }

        this.context = context;
        this.campaignId = campaignId;

        // 2048 bytes equals the writer's buffer size, so one full buffer flushed to disk is about
        // enough to trigger a dump.
        sizeThreshold = 2048;
        dumpTimeThreshold = -1;

        this.fileSizeLimit = 2097152;
        this.logEntryLimit = 2048;

        this.uploader = uploader;

        this.state = LogState.ACTIVE;

        // Appends the package name to the tag, which is why activation is allowed only once: a
        // second append would double the suffix.
        this.tag += "_" + this.context.getPackageName();
        this.debuggable = (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // start the threshold checker
        executor = Executors.newSingleThreadScheduledExecutor();
        // First check after 5 seconds, then every 5 seconds for the process lifetime; the executor
        // is never shut down here.
        executor.scheduleAtFixedRate(this.sizeChecker, 5, 5, TimeUnit.SECONDS);

        imsi = DeviceInfo.getInstance().getImsi(context);
        if(imsi == null) {
            error("IMSI is null!");
            // An empty string keeps the IMSI key present in every JSON entry instead of holding a
            // null.
            imsi = "";
        }

        prefs = this.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Restores a penalized delay saved by an earlier run, so the backoff survives a process
        // restart.
        deferredDumpDelayMs = prefs.getInt("deferredDumpDelayMs", 10 * 1000);

        // The logged figures are literals and do not follow the fields if those assignments
        // change; the time threshold is shown as 0 although it is set to -1.
        debug("Log is active! campaignId = %s, dumpSizeThreshold: (%d bytes) dumpTimeThrsehold (%d seconds) fileSizeLimit (%d bytes) logEntryLimit (%d bytes)",
              campaignId, 2048, 0, 2097152, 2048);

        activeLogFile = openLogFile();
        shippableFile = AppFileLocator.resolveFile(this.context, SHIPPABLE_LOG_FILE_NAME);

        PackageManager manager = this.context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);

            if (info != null) {
                appVersion = info.versionName;
                appPackage = info.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            error("Error getting package info!", e.getMessage());
        }

        phoneModel = android.os.Build.MODEL;
        androidVersion = android.os.Build.VERSION.RELEASE;
    }

    /**
     * Penalize the next call to dumpDeferred().
     * <p/>
     * This is achieved by waiting more before the next dump attempt. This a simple x10 penalty.
     *
     * @param message the reason for the penalty
     */
    public final void penalizeDeferredDump(String message) {
        // Starting from 10 s, repeated penalties give 100 s, 1000 s, 10000 s, then the cap of
        // 86400000 ms (one day).
        deferredDumpDelayMs *= 10;

        // make sure penalty does not extend one day
        if (deferredDumpDelayMs >= 86400000) {
            deferredDumpDelayMs = 86400000;
        }

        // commit() writes synchronously, so the new delay is on disk before this returns.
        prefs.edit().putInt("deferredDumpDelayMs", deferredDumpDelayMs).commit();
        debug("Future deferredDump() call is penalized. Alarm interval will be: %d seconds. (penalty reason: %s)",
              deferredDumpDelayMs / 1000, message);
    }

    /**
     * Logs an application debug message
     *
     * @param text   the text to log, can contain string formatting variables
     * @param params the arguments to the format specified in the text variable
     */
    public final void debug(String text, Object... params) {
        if (this.debuggable) {
            Log.d(tag, String.format(text, params));
        }
    }

    /**
     * Logs only in debuggable builds; the message is formatted with String.format, so a literal
     * '%' in it must be escaped.
     */
    public final void logException( Throwable e, String message, Object... params) {
        if (this.debuggable) {
            Log.e(tag, String.format(message, params), e);
        }
    }


    /**
     * Adds a new entry into the log with the tag name and message
     * <p/>
     * This function follows the behavior of the Log class.
     *
     * @param priority   the level of this entry
     * @param tag        the app-specific name of this entry
     * @param message    the actual message
     * @param writeToLog whether to also print the entry to the system log in debug mode
     */
    public final synchronized void log(LogLevel priority, String tag, String message,boolean writeToLog) {

        if (this.state == LogState.INACTIVE) {
            error("log() You must call actiate() before invoking this method.");
            return;
        }

        if (message == null) {
            debug("log() Message is null, ignoring.");
            return;
        }

        // Checks the file on disk only; data still in the writer's 2048-char buffer is not
        // counted, so the file can exceed the limit by up to one buffer.
        if (this.activeLogFile != null && this.activeLogFile.length() > this.fileSizeLimit) {
            error("log() Can't write anymore, file size (%d bytes) has surpassed the limit (%s bytes)", this.activeLogFile.length(), fileSizeLimit);
            return;
        }

        // if no tag is supplied, use the logger's tag
        if (tag == null || tag.length() == 0) {
            tag = this.tag;
        }

        if (writeToLog && debuggable) {
            Log.println(levelToPriority(priority), tag, message);
        }

        if (this.writer != null) {

            // Chops on UTF-16 characters, not bytes, despite the wording of the message; the
            // suffix makes the stored entry slightly longer than the limit.
            if (message.length() > this.logEntryLimit) {
                error("Message is too large (%d bytes), chopping to %d bytes", message.length(), this.logEntryLimit);
                message = message.substring(0, this.logEntryLimit) + " (chopped)";
            }

            String logMessage = this.buildLogJson(priority, message);

            try {
                this.writer.write(logMessage);
                // Entries are separated by CRLF, one JSON object per line.
                this.writer.write("\r\n");
            } catch (IOException e) {

                // A failed write is only reported; the entry is lost and not retried.
                error("log() Failed to write \"%s\"", logMessage);
            }
        } else {
            error("log() - mWriter is null!");
        }
    }

    private static int levelToPriority(LogLevel level)  {
        switch (level) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            // ASSERT and any other level map to Log.ASSERT.
            default:
                return Log.ASSERT;
        }
    }

    /**
     * Write an error message to the application's log.
     *
     * @param message the message to write
     * @param params  arguments to the message
     */
    public final void error(String message, Object... params) {
        if (this.debuggable) {
            Log.e(tag, String.format(message, params));
        }
    }

    private String buildLogJson(LogLevel level, String message) {

        JSONObject logMessageJson = new JSONObject();

        try {
            logMessageJson.put("Message", message);
            logMessageJson.put("LogLevel", level.toString());
            logMessageJson.put("TimeStamp", System.currentTimeMillis());

            JSONObject extraParamsJson = new JSONObject();
            extraParamsJson.put("IMSI", this.imsi);
            // The key contains a trailing space, and the server side sees it exactly as written.
            extraParamsJson.put("CAMPAIGN_ID ", campaignId);
            extraParamsJson.put("PHONE_MODEL", phoneModel);
            extraParamsJson.put("APP_VERSION", appVersion);
            extraParamsJson.put("APP_PACKAGE", appPackage);
            extraParamsJson.put("ANDROID_VERSION", androidVersion);

            logMessageJson.put("Extra_Params", extraParamsJson);
        } catch (JSONException e) {
            this.logException(e,"buildLogMessageJson() Json exception!");


        }
        String retString;
        retString = logMessageJson.toString();
        // JSONObject escapes '/' as "\/"; this undoes that so paths and URLs in messages stay
        // readable.
        retString = retString.replace("\\/", "/");
        return retString;
    }

    /**
     * Starts a remote log dump async'ly. It will only start if the logger is active, otherwise the dump is
     * marked as pending.
     *
     * @return true if the logging service was started, false if
     *         no upload will be started
     */
    public final synchronized boolean dumpNow() {

        if (this.state == LogState.ACTIVE) {

            this.debug("dumpNow() invoked");

            if (this.writer != null) {

                try {
                    // Flushing first makes length() below reflect buffered entries; without it a
                    // nonempty log could look empty.
                    this.writer.flush();
                } catch (IOException e) {
                    this.error("dumpNow() Failed to flush log file during");
                }

            }

            // see if we have an active log file with a size
            boolean hasLogFileData = this.activeLogFile != null && this.activeLogFile.length() > 0;

            // see if we have a pending shippable file
            boolean hasShippableFile = this.shippableFile != null && this.shippableFile.length() > 0;

            if (!hasLogFileData && !hasShippableFile) {

                this.debug("dumpNow() active log file is empty and no pending shippable file found, doing nothing.");
                return false;
            }

            // we don't have a pending shippable file, but the active log file has data
            if (hasLogFileData && !hasShippableFile) {
                // The rename result is unchecked; openLogFile() then reopens the active file name
                // in append mode.
                this.activeLogFile.renameTo(this.shippableFile);
                this.activeLogFile = openLogFile();
                // By this point activeLogFile is already the new file, so the first path printed
                // is the new active file, not the old one.
                this.debug("dumpNow() no shippable file pending, renaming active log file from %s to %s.", this.activeLogFile.getAbsoluteFile(), this.shippableFile.getAbsoluteFile());
            }

            this.debug("dumpNow() Found a pending shippable file!");

            // Roaming mobile data counts as unavailable, so a roaming device only defers.
            if (isNetworkAvailable()) {

                // start the logging service
                Intent intent = new Intent(this.context, LoggingService.class);
                // The extra carries ACTIVE_LOG_FILE_NAME although its key names the shippable
                // file; a service reading it receives "log.txt".
                intent.putExtra(SHIPPABLE_LOG_FILENAME_EXTRA_KEY, ACTIVE_LOG_FILE_NAME);

                this.debug("dumpNow(): connected, starting LoggingService.");

                ComponentName result = this.context.startService(intent);
                // true only means the service was started, not that the upload succeeded.
                return result != null;
            } else {
                this.debug("dumpNow() Not connected to the internet, deferring dump...");
                this.dumpDeferred();
                return false;
            }
        } else {
            this.debug("dumpNow(): scheduling dump for later (state == %s)", this.state.toString());
            this.dumpPending = true;
            return false;
        }
    }

    /**
     * Starts a deferred dump operation (best-effort)
     * <p/>
     * This sets an alarm so the dump will happen after the deferred dump delay.
     * <p/>
     * dumpDeferred() will check to see if an alarm is already scheduled or the logger is not active, and will flag
     * the dump as pending in that case.
     */
    public final synchronized void dumpDeferred() {

        // Only one alarm is kept at a time; later requests only set dumpPending, which
        // uploadShippableLog() turns into a new deferred dump.
        if (this.state == LogState.ACTIVE && !alarmScheduled) {

            this.debug("dumpDeferred() starting alarm for future dump in %d seconds", deferredDumpDelayMs / 1000);

            PendingIntent alarmIntent = this.createAlarmIntent();

            AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device when the alarm fires.
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + deferredDumpDelayMs, alarmIntent);

            alarmScheduled = true;

        } else {
            this.dumpPending = true;
        }
    }

    /**
     * Uploads the shippable log file with the uploader.
     */
    public final void uploadShippableLog() {

        synchronized (this.lock) {

            // Rejects re-entry while an upload is in progress; the state is restored to ACTIVE in
            // finally even if upload() throws.
            if (this.state == LogState.DUMPING) {
                this.error("Cannot upload, busy for now...");
                return;
            }

            try {

                // While DUMPING, dumpNow() and dumpDeferred() only mark a dump pending.
                this.state = LogState.DUMPING;

                this.debug("upload() Uploading file...");

                // the upload runs synchronously here
                boolean isSuccess = this.uploader.upload(this.shippableFile);

                if (isSuccess) {
                    this.debug("upload() Shippable Log Upload done!");

                    if (this.debuggable) {
                        // Prefixing the file name with a millisecond timestamp keeps each uploaded
                        // log in debug builds without name clashes.
                        String newName = System.currentTimeMillis() + "_" + SHIPPABLE_LOG_FILE_NAME;
                        this.shippableFile.renameTo(AppFileLocator.resolveFile(this.context, newName));
                        this.debug("upload() debug mode, renaming %s to %s", SHIPPABLE_LOG_FILE_NAME, newName);
                    } else {
                        // delete the file since it was successfully uploaded
                        this.shippableFile.delete();
                    }

                    // One success returns the delay to 10 s, undoing all earlier penalties.
                    this.resetDeferredDelay();
                } else {
                    this.error("upload() Shippable Log Upload FAILED!");
                    this.dumpPending = true;
                }

                if (!isSuccess) {
                    // an upload failure penalizes the next deferred dump
                    this.penalizeDeferredDump("due to upload failure");
                }

                // clear the alarm flag no matter what
                this.clearAlarmFlag();

                // if a dump operation is pending, fire it
                if (this.dumpPending) {
                    this.dumpPending = false;
                    // The upload is over, so dumpDeferred() sets the alarm rather than marking the
                    // dump pending again.
                    this.state = LogState.ACTIVE;
                    this.dumpDeferred();
                }
            } finally {
                this.state = LogState.ACTIVE;
            }
        }
    }

    /**
     * Opens a file for writing
     *
     * @return the active log file
     */
    private File openLogFile() {
        String filePath = ACTIVE_LOG_FILE_NAME;
        File rv = AppFileLocator.resolveFile(this.context, filePath);

        try {
            // Closing flushes the old writer, so entries buffered before a rotation reach the
            // renamed file.
            if (this.writer != null) {
                try {
                    this.writer.close();
                } catch (IOException ignored) {

                }

                this.writer = null;
            }

            if (rv != null) {

                // if it doesnt exist, create a new file
                if (!rv.exists()) {
                    this.debug("Creating new log file %s", filePath);
                    rv.createNewFile();
                }

                // Opened in append mode with a 2048-char buffer; entries reach disk only on flush,
                // on close, or when the buffer fills.
                this.writer = new BufferedWriter(new FileWriter(rv, true), 2048);
            }

        } catch (IOException e) {
            this.error("Failure to create log file! %s", e.getMessage());
        }

        return rv;
    }

    /**
     * Creates the alarm for the deferred dump interval
     *
     * @return the pending intent for the alarm
     */
    private PendingIntent createAlarmIntent() {
        Intent alarmIntent = new Intent(ALARM_ACTION);
        alarmIntent.setPackage(this.context.getPackageName());

        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT;
        // CANCEL_CURRENT replaces any earlier alarm intent with the same request code 0 and
        // action.
        return PendingIntent.getBroadcast(this.context, 0, alarmIntent, flags);
    }


    private void resetDeferredDelay() {
        deferredDumpDelayMs = 10 * 1000;
        prefs.edit().putInt("deferredDumpDelayMs", deferredDumpDelayMs).commit();
        this.debug("Deferred dump delay reset to %d seconds", deferredDumpDelayMs / 1000);
    }

    /**
     * Checks to see if the devices is connected to a network
     *
     * @return true if it is connected, false otherwise;
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }

            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Roaming mobile connections are treated as offline.
            if (networkInfo != null && networkInfo.isConnected() && !networkInfo.isRoaming()) {
                return true;
            }
        }

        return false;
    }

    /**
     * sets the alarm flag to false
     */
    public final void clearAlarmFlag() {
        // Not synchronized; it is called from uploadShippableLog() under the separate upload lock.
        alarmScheduled = false;
    }


    // local constants
    static final String SHARED_PREFS = "norrolio.common.logger.RemoteLogger.SHARED_PREFS";

    /**
     * The name of the filename for the active log file
     */
    static final String ACTIVE_LOG_FILE_NAME = "log.txt";

    /**
     * The filename of the shippable log file, renamed appropriately from the active log
     */
    static final String SHIPPABLE_LOG_FILE_NAME = "shippableLog.txt";

    /**
     * The name of the extra to put in the Intent that starts the LoggingService.
     */
    static final String SHIPPABLE_LOG_FILENAME_EXTRA_KEY = "shippable.log.filename";

    /**
     * The name of the action for the alarm (deferred dump action).
     */
    static final String ALARM_ACTION = "com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED";
}
