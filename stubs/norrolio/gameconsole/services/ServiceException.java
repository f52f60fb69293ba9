/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * checked exception thrown when a service could not be resolved or bound.
 */
package norrolio.gameconsole.services;

public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}
}
