/*
 * Finishes SolonGame's startup once the social service connects. It initializes ServiceHost, binds
 * the service with the game's intent, stores it, starts a session and shows the game view. A
 * disconnect is treated as fatal by throwing.
 */
package platforms.Android;

import app.engine.ServiceHost;
import app.core.TimeScale;
import norrolio.gameconsole.services.SocialService;
import norrolio.gameconsole.services.SocialServiceException;
import norrolio.gameconsole.services.SocialServiceListener;

final class SocialServiceCallback implements SocialServiceListener {
	
	private SolonGame game;

	SocialServiceCallback(SolonGame owner) {
		game = owner;
	}
	
	@Override
	public final void onDisconnected() {
		throw new RuntimeException("Social service got disconnected unexpectedly!");
	}

	@Override
	public final void onConnected(SocialService socialService) {
		ServiceHost.initServices();
		ServiceHost.bindService(socialService, game.getIntent());
		game.socialService = socialService;
		try {
			socialService.startSession(game.getPackageName());
		} catch (SocialServiceException e) {
		}
		TimeScale.consoleConnected = 2880;
		game.showGameView();
	}
}
