package app.engine;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class controls the lifecycle of a
 * service thread.
 */
public final class WorkerThread {
	Runnable task = null;

	/**
	 * Create a service handler.
	 */
	public WorkerThread() {
		thread = new Thread(new WorkerLoop(this));
	}

	/**
	 * Start the service thread. May be
	 * called only once.
	 */
	public final synchronized void start() {
		// The thread cannot be restarted, either after a stop request or while it is running.
		if(stopRequested.get() || thread.isAlive())
			throw new IllegalStateException();

		thread.start();
	}
	
	/**
	 * Request the service thread to stop and interrupt it.
	 */
	public final synchronized void stop() {
		if(!thread.isAlive())
			throw new IllegalStateException();

		stopRequested.set(true);
		thread.interrupt();
		// The thread reference is cleared after interrupting it, so any later start or stop call
		// fails on null.
		thread = null;
	}
    
    final Lock lock = new ReentrantLock();
    final Condition taskDone =
	    lock.newCondition();
    final Condition taskReady =
	    lock.newCondition();
    final AtomicBoolean stopRequested =
	    new AtomicBoolean(false);

	private Thread thread;
}
