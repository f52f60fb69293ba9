/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * the connection to the console's social service; it hands the listener a ConsoleSocialService.
 */
package norrolio.gameconsole.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SocialServiceConnection implements ServiceConnection {
	private final SocialServiceListener listener;

	SocialServiceConnection(SocialServiceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		listener.onConnected(new ConsoleSocialService(binder));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		listener.onDisconnected();
	}
}
