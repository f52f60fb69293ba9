/*
 * No-op SocialService that SolonGame.startGame binds when the console is not used. Session and
 * bind calls do nothing and resolve returns null. The maps and game reference are set in the
 * constructor but not read by these methods.
 */
package platforms.Android;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import norrolio.gameconsole.services.SocialService;

final class NullServiceListener implements SocialService {
	
	private SolonGame game;
	private final Map cachedValues;
	private final Map pendingIntents;
	
	NullServiceListener(SolonGame g) {
		game = g;
		pendingIntents = new HashMap();
		cachedValues = new HashMap();
	}
	
	@Override
	public final void endSession() {
	}

	@Override
	public final void startSession(String packageName) {
	}

	@Override
	public final String resolve(Intent intent) {
		return null;
	}

	@Override
	public final void bind(String serviceApi) {
	}
}
