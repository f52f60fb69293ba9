/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * the console's social service over its binder. A session needs a live binder; resolve reads the
 * console component that launched the game ("game.launch.source"), bind attaches to it until
 * the session ends.
 */
package norrolio.gameconsole.services;

import android.content.Intent;
import android.os.IBinder;

final class ConsoleSocialService implements SocialService {
	private final IBinder binder;
	private String sessionPackage;
	private String boundApi;

	ConsoleSocialService(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public void startSession(String packageName) throws SocialServiceException {
		if (binder == null || !binder.isBinderAlive())
			throw new SocialServiceException("Social service is not connected");
		sessionPackage = packageName;
	}

	@Override
	public void endSession() throws SocialServiceException {
		if (sessionPackage == null)
			throw new SocialServiceException("No session started");
		sessionPackage = null;
		boundApi = null;
	}

	@Override
	public String resolve(Intent intent) throws ServiceException {
		if (intent == null)
			throw new ServiceException("No intent to resolve");
		return intent.getStringExtra("game.launch.source");
	}

	@Override
	public void bind(String serviceApi) throws ServiceException {
		if (binder == null)
			throw new ServiceException("Social service is not connected");
		boundApi = serviceApi;
	}
}
