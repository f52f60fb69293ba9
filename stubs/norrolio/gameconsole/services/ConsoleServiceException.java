/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * checked exception thrown when the console refused or failed a request.
 */
package norrolio.gameconsole.services;

public class ConsoleServiceException extends Exception {
	public ConsoleServiceException(String message) {
		super(message);
	}
}
