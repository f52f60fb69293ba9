package app.engine;

final class WorkerLoop implements Runnable {
    WorkerLoop(WorkerThread worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
    	try {
    		worker.lock.lock();
	            
	        while(!worker.stopRequested.get()) {
	            // Waits while holding the lock until a task has been handed over; one handed over
	            // before the wait is run at once. An interrupt ends the loop and returns.
	            while(worker.task == null)
	                worker.taskReady.await();
	                
	            try {
	            	// Task exceptions are printed and ignored so the loop keeps serving. The task
	            	// is cleared and taskDone signalled even after a failure.
	            	worker.task.run();
	            	
	            } catch(Exception e) {
	                e.printStackTrace();
	            }

	            worker.task = null;
	            worker.taskDone.signal();
	              
	        }
	        
			} catch(InterruptedException e) {
	        return;
	    } finally {
	        // The lock taken before the loop is always released, including on interrupt.
	        worker.lock.unlock();
	    }
	}

    private WorkerThread worker;
}
