/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * checked exception thrown when the console could not be reached (none installed).
 */
package norrolio.gameconsole.services;

public class ConsoleConnectionException extends Exception {
	public ConsoleConnectionException(String message) {
		super(message);
	}
}
