/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * the console's social service, with one session per game.
 */
package norrolio.gameconsole.services;

public interface SocialService extends ServiceBinder {
	void startSession(String packageName) throws SocialServiceException;

	void endSession() throws SocialServiceException;
}
