/*
 * Turns the two log-shipping alarm actions into an immediate dump through the shared RemoteLogger.
 * Any other action is ignored. A failed dump is penalized only when the deferred alarm caused it,
 * and the deferred alarm flag is then cleared.
 */
package norrolio.common.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnLogAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean forUs = false;

        String action = intent.getAction();

        if (action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_REPEATING") ||
            action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED")) {
            forUs = true;
        }

        if (forUs) {
            RemoteLogger logger = RemoteLogger.getInstance();

            logger.debug("OnLogAlarmReceiver - Log alarm triggered - shipping logs, source: "
                    + (action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_REPEATING") ? "Repeating Dump" : "Deferred Dump"));

            // A failed dump is reported only for the deferred source; a failure from the repeating
            // alarm is not passed on.
            if (logger.dumpNow() == false) {
                if (action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED")) {
                    logger.penalizeDeferredDump("OnLogAlarmReceiver (invoked by deferredDump() alarm) - dumpNow()  failed.");
                }
            }

            // The flag is cleared whether or not the dump above succeeded.
            if (action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED")) {
                logger.clearAlarmFlag();
            }
        }
    }
}
