package app.engine;

import android.content.Intent;

import norrolio.gameconsole.services.ServiceBinder;
import norrolio.gameconsole.services.ServiceException;

/**
 * Holds the {@link WorkerThread}
 *
 */
public final class ServiceHost {
	/**
	 * Indicates whether services are initialized
	 */
	private static boolean initialized = false;
	private static ServiceBinder binder = null;

	/**
	 * Initializes the services by starting the service thread
	 */
	public static final void initServices() {
		// A second call without destroyServices throws rather than starting another worker
		// thread.
		if(initialized) 
			throw new RuntimeException("Cannot reinitialize services! Call destroyServices() first!");
		
		// create the service thread and start it
		worker = new WorkerThread();
		worker.start();

		// set as initialized
		initialized = true;
	}
	
	public static void bindService(ServiceBinder binder, Intent serviceApi){
		ServiceHost.binder = binder;
		
		try {
			// A ServiceException from resolve or bind is swallowed, but the binder is stored even
			// when binding fails.
			ServiceHost.binder.bind(ServiceHost.binder.resolve(serviceApi));
		} catch (ServiceException e) { }
	}

	/**
	 * Stops the service thread
	 */
	public static final void destroyServices() {
		// Throws when called twice in a row or before initServices; after it returns, initServices
		// can run again.
		if(!initialized)
			throw new IllegalStateException("Services were already destroyed!");

		// stop the service thread
		worker.stop();
		
		// set services as uninitialized
		initialized = false;
	}
	
	/**
	 * @return Whether {@link #initServices()} has been called
	 */
	public static final boolean isInitialized() {
		return initialized;
	}
	
	
	/**
	 * The service thread
	 */
	private static WorkerThread worker;
}
