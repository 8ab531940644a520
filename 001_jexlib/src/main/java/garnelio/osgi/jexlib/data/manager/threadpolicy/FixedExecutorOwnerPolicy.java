/*
 * Restricts access to the one thread that ran a task for the executor given at construction; calls
 * from any other thread fail the check.
 */
package garnelio.osgi.jexlib.data.manager.threadpolicy;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

public class FixedExecutorOwnerPolicy implements ThreadOwnerPolicy {

	private Thread ownerThread;
	
	public FixedExecutorOwnerPolicy(Executor ownerExecutor) {
	
		// Starts with zero permits, so the constructor blocks until the task has recorded its
		// thread; release and acquire make that write visible here.
		final Semaphore semaphore = new Semaphore(0);
		//Defer initialization of the owner thread
		ownerExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ownerThread = Thread.currentThread();
				semaphore.release();
			}
		});
		//wait for the thread ownership acquisition
		semaphore.acquireUninterruptibly();
	}
	
	@Override
	public void checkCurrentThreadAllowed() throws IllegalThreadStateException {
		Thread currentThread = Thread.currentThread();
		if (ownerThread != currentThread)
			throw new IllegalThreadStateException( 
					"Current Thread <" + currentThread + "-" + currentThread.hashCode() 
					+ "> does not respect the Fixed single threaded executor policy initialized with "
					+ ownerThread + "-" + ownerThread.hashCode());
	}
	
}
