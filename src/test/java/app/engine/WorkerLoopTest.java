package app.engine;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WorkerLoopTest {
	/** The task is handed over, and taskReady signalled, before the started worker has reached its wait. */
	@Test
	public void aTaskHandedOverBeforeTheWorkerWaitsIsRun() throws Exception {
		WorkerThread worker = new WorkerThread();
		boolean[] ran = { false };
		// Holding the lock sends the signal before start(), when no worker waits yet. The worker
		// must still find and run the task.
		worker.lock.lock();
		try {
			worker.task = () -> ran[0] = true;
			worker.taskReady.signal();
			worker.start();
			// the worker gets the lock only once this wait lets it go
			worker.taskDone.await(5, TimeUnit.SECONDS);
		} finally {
			worker.lock.unlock();
		}
		// Stopped before the check, so the worker does not outlive the test.
		worker.stop();
		assertTrue(ran[0]);
	}
}
