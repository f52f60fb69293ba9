/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * device facts for the logger. The IMSI is not read (no telephony here): getImsi returns null
 * and never throws, which RemoteLogger handles.
 */
package norrolio.gameconsole.services;

import android.content.Context;

public final class DeviceInfo {
	private static final DeviceInfo instance = new DeviceInfo();

	public static DeviceInfo getInstance() {
		return instance;
	}

	public String getImsi(Context context) {
		return null;
	}
}
