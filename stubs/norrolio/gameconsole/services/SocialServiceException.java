/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * checked exception thrown when the console's social service failed a session call.
 */
package norrolio.gameconsole.services;

public class SocialServiceException extends Exception {
	public SocialServiceException(String message) {
		super(message);
	}
}
