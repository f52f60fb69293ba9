package norrolio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

/**
 * Wrapper around a partial wake-lock.
 * This class can also track the total times a wake-lock has been held via System.currentTimeMillis().
 *
 * From the Android API docs:
 *
 * setReferenceCounted(boolean value)
 * Sets whether this WakeLock is ref counted. Wake locks are reference counted by default.
 * If a wake lock is reference counted, then each call to release() must be matched by a
 * call to acquire(). If a wake lock is not reference counted, then one call to release()
 * is sufficient to undo the effect of all previous calls to acquire().
 *
 */
public class MonitoredWakeLock {
    /**
     * Shared by all instances, and nothing shown sets it, so held-time tracking stays off unless
     * it is changed.
     */
    private static boolean timingEnabled = false;

    /**
     * Stays null when no PowerManager was available; every public method then does nothing.
     */
    private PowerManager.WakeLock wakeLock;
    private Context context = null;
    private long acquiredAt = 0;
    private SharedPreferences prefs = null;
    private String lockName = null;



    /**
     * Constructor - creates a newWakeLock via PowerManager. If PowerManager cannot
     * be obtained to create the lock, the rest of this class should act as a no-op operation.
     *
     * @param callingContext The context calling this function - we need the
     * context to query the time held by this WakeLock from the SharedPreferences
     * @param tag The name of this WakeLock
     */
    private MonitoredWakeLock(Context callingContext, String tag) {
        lockName = tag;
        context = callingContext;

        // A null service leaves wakeLock unset, and the class acts as a no-op.
        final PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockName);
        }
    }

    /**
     * The byte argument is never read; this overload only makes the private constructor reachable.
     */
    public MonitoredWakeLock(Context callingContext, String tag, byte ignored) {
        this(callingContext, tag);
    }

    /**
     * Save the time when we acquired the lock.
     */
    private void recordAcquireTime() {
        acquiredAt = System.currentTimeMillis();
        Log.d("MonitoredPartialWakeLock", String.format("WakeLock %s acquired",lockName));
    }

    /**
     * Save the amount of time the WakeLock was held.
     */
    private void saveHeldTime() {
        // Preferences are fetched lazily on the first release that records timing, then reused.
        if (prefs == null) {
            prefs = context.getSharedPreferences("MonitoredPartialWakeLock", Context.MODE_PRIVATE);
        }

        final long lockTimeHeld = prefs.getLong(lockName, 0);
        final long totalTimeHeld = prefs.getLong("totalTimeAllHeld", 0);

        SharedPreferences.Editor editor = prefs.edit();

        // Example: acquired at 1000 ms and released at 6000 ms gives a runtime of 5000 ms, logged
        // as 5 sec.
        final long runtime = System.currentTimeMillis() - acquiredAt;
        final long newLockTimeHeld = (lockTimeHeld + runtime);
        editor.putLong(lockName, newLockTimeHeld);

        final long newTotal;
        // The class lock guards the cross-instance "totalTimeAllHeld" sum. The old total was read
        // before this block, so two instances saving at once can still overwrite each other.
        synchronized (MonitoredWakeLock.class) {
            newTotal = (totalTimeHeld + runtime);
            editor.putLong("totalTimeAllHeld", newTotal);
        }

        Log.d("MonitoredPartialWakeLock", String.format("WakeLock %s held for: %d sec (Total time held: %d sec, All time held: %d sec)",
                lockName,
                runtime / 1000,
                newLockTimeHeld / 1000,
                newTotal / 1000));

         // Both keys are written in one synchronous commit.
         editor.commit();
    }

    public final synchronized void acquire() {
        if (wakeLock != null) {
            // A second acquire is only logged, never refused. With reference counting on, it needs
            // a matching extra release.
            if (wakeLock.isHeld()) {
                Log.e("MonitoredPartialWakeLock", String.format("WakeLock %s acquired AGAIN",lockName));
            }

            wakeLock.acquire();

            // Only the latest acquire time is kept, so repeated acquires restart the measured
            // interval.
            if (timingEnabled) {
                recordAcquireTime();
            }
        }
    }

    public final synchronized void release() {
        if (wakeLock != null) {
            // Held time is only recorded if the lock is actually held
            if (wakeLock.isHeld()) {
                if (timingEnabled) {
                    saveHeldTime();
                }
                wakeLock.release();
            }
        }
    }

    /**
     * Turns off reference counting, so a single release() undoes all previous acquire() calls.
     */
    public final synchronized void disableReferenceCounting() {
        // Call this before acquire(); LoggingService does so, so one release() ends the lock.
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
        }
    }
}
