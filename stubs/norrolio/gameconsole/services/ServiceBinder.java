/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * a service the game hands its launch intent to (ServiceHost.bindService): resolve names the
 * service API the intent asks for, bind attaches to it.
 */
package norrolio.gameconsole.services;

import android.content.Intent;

public interface ServiceBinder {
	String resolve(Intent intent) throws ServiceException;

	void bind(String serviceApi) throws ServiceException;
}
