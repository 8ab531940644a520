/*
 * Runs submitted tasks one at a time, in submission order, on one thread that the given factory
 * creates and the constructor starts. execute appends to an unbounded queue, and the Worker drains
 * it with take. shutdown and shutdownNow set a shared flag that ends the Worker loop and makes
 * later execute calls throw.
 */
package garnelio.osgi.jexlib.core.concurrency;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleFixedThreadExecutor implements Executor {

	private final Logger LOGGER = LoggerFactory.getLogger(SingleFixedThreadExecutor.class);
	private final BlockingQueue<Runnable> queue;

	private boolean isShutdown;
	private final String executorName;

	private final Thread thread;

	public SingleFixedThreadExecutor(final String executorName, final ThreadFactory threadFactory) {
		this.executorName = executorName;
		this.isShutdown = false;
		this.queue = new LinkedBlockingQueue<Runnable>();
		thread = threadFactory.newThread(new Worker());
		thread.start();
	}

	@Override
	public void execute(final Runnable command) {
		if (!isShutdown) {
			this.queue.add(command);
		}
		else {
			throw new RuntimeException("Executor has already been shutdown !");
		}
	}

	public void shutdown() {
		// Stops new submissions; the worker leaves its loop after the task at hand, and an idle
		// worker is woken from take by an empty task.
		this.isShutdown = true;
		this.queue.add(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void shutdownNow() {
		this.isShutdown = true;

		thread.interrupt();
		// Tasks still queued are dropped without running.
		queue.clear();
	}

	private class Worker implements Runnable {

		@Override
		public void run() {
			// The flag is checked before each take, so once it is set, tasks still waiting in the
			// queue are not run.
			while (!isShutdown && !thread.isInterrupted()) {
				try {
					Runnable invokeMethod = queue.take();

					if (invokeMethod != null) {
						invokeMethod.run();
					}
				}
				catch (Throwable t) {
					// A failing task is logged and the loop goes on, so one failure does not end
					// the worker thread.
					LOGGER.error("Unable to invoke submitted task on executor <" + executorName + ">", t);
				}
			}
		}
	}
}
