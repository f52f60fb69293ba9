/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves.
 * The console is the app package "norrolio.gameconsole": its version code is the API level (0 when
 * it is not installed, the default on this host), and it is ready once its social service resolves.
 */
package norrolio.gameconsole.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class ConsoleServices {
	private final Context context;
	private final Map<String, Float> pendingValues = new HashMap<String, Float>();

	public ConsoleServices(Context context) {
		this.context = context;
	}

	public int getApiLevel() {
		try {
			return context.getPackageManager().getPackageInfo(ServiceUtils.CONSOLE_PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public boolean isSupported() {
		return getApiLevel() > 0;
	}

	public boolean isReady() throws ConsoleServiceException, ConsoleConnectionException {
		if (!isSupported())
			throw new ConsoleConnectionException("No console installed");
		return context.getPackageManager().resolveService(ServiceUtils.createSocialServiceIntent(), 0) != null;
	}

	public boolean isGameRegistered(String packageName) throws ConsoleServiceException, ConsoleConnectionException {
		if (!isSupported())
			throw new ConsoleConnectionException("No console installed");
		return context.getPackageManager().resolveActivity(ServiceUtils.createLaunchIntent(packageName, null), 0) != null;
	}

	/**
	 * Collects the values; a flush sends what was collected to the console, if one is installed.
	 */
	public void submitValues(Map<String, Float> values, boolean flush) {
		pendingValues.putAll(values);
		if (!flush)
			return;
		if (isSupported()) {
			Intent intent = new Intent(ServiceUtils.ACTION_SUBMIT_VALUES).setPackage(ServiceUtils.CONSOLE_PACKAGE);
			for (Map.Entry<String, Float> entry : pendingValues.entrySet())
				intent.putExtra(entry.getKey(), entry.getValue().floatValue());
			context.sendBroadcast(intent);
		}
		pendingValues.clear();
	}
}
