/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * intents to the console app "norrolio.gameconsole", the game id, and the binding of the
 * console's social service (false when the console has none).
 */
package norrolio.gameconsole.services;

import android.content.Context;
import android.content.Intent;

public final class ServiceUtils {
	static final String CONSOLE_PACKAGE = "norrolio.gameconsole";
	static final String ACTION_SOCIAL_SERVICE = "norrolio.gameconsole.action.SOCIAL_SERVICE";
	static final String ACTION_LAUNCH_GAME = "norrolio.gameconsole.action.LAUNCH_GAME";
	static final String ACTION_GAME_EVENT = "norrolio.gameconsole.action.GAME_EVENT";
	static final String ACTION_SUBMIT_VALUES = "norrolio.gameconsole.action.SUBMIT_VALUES";

	private static SocialServiceConnection connection;
	private static Context boundContext;

	static Intent createSocialServiceIntent() {
		return new Intent(ACTION_SOCIAL_SERVICE).setPackage(CONSOLE_PACKAGE);
	}

	private static Intent createConsoleIntent(String action, String packageName, String event) {
		return new Intent(action).setPackage(CONSOLE_PACKAGE).putExtra("game.package", packageName)
				.putExtra("game.event", event).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static Intent createLaunchIntent(String packageName, String event) {
		return createConsoleIntent(ACTION_LAUNCH_GAME, packageName, event);
	}

	public static Intent createEventIntent(String packageName, String event) {
		return createConsoleIntent(ACTION_GAME_EVENT, packageName, event);
	}

	/**
	 * The game id is the last part of the package name, e.g. "Android" for platforms.Android.
	 */
	public static String getGameId(String packageName) {
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}

	public static boolean bindSocialService(Context context, SocialServiceListener listener) {
		Intent intent = createSocialServiceIntent();
		if (context.getPackageManager().resolveService(intent, 0) == null)
			return false;
		SocialServiceConnection newConnection = new SocialServiceConnection(listener);
		if (!context.bindService(intent, newConnection, Context.BIND_AUTO_CREATE))
			return false;
		connection = newConnection;
		boundContext = context;
		return true;
	}

	public static void unbindSocialService(Context context) {
		if (connection == null)
			return;
		boundContext.unbindService(connection);
		connection = null;
		boundContext = null;
	}
}
