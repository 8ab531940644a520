/*
 * An Executor that lets at most one command be pending at a time and spaces command starts at
 * least delay milliseconds apart. A command either goes straight to the task executor or waits on
 * the scheduler for the rest of the interval. Any command submitted while one is pending is
 * dropped, not queued. The flag and the last-run time are shared between execute and the wrapper
 * that runs the command.
 */
package garnelio.osgi.jexlib.core.concurrency;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThrottleExecutor implements Executor {

	private static Logger LOGGER = LoggerFactory.getLogger(ThrottleExecutor.class);

	private final Executor taskExecutor;
	private final ScheduledExecutorService scheduledExecutor;
	private long delay;
	/**
	 * Starts at 0, so the first command sees a very large interval and is dispatched at once.
	 */
	private long lastExecTime = 0;
	/**
	 * Set to false while a command is pending and back to true when that command starts to run.
	 */
	private boolean allowNewSchedule = true;

	ThrottleExecutor(long aDelay, Executor aTaskExecutor, ScheduledExecutorService scheduleExecutorService) {
		setDelay(aDelay);
		taskExecutor = aTaskExecutor;
		scheduledExecutor = scheduleExecutorService;
	}

	public synchronized void setDelay(long aDelay) {
		delay = aDelay;
	}

	public synchronized long getDelay() {
		return delay;
	}

	private final void internalExecute(final Runnable command) {
		long origin = System.currentTimeMillis();
		long interval = origin - lastExecTime;
		// Commands arriving while one is pending return here and are never run.
		if (!allowNewSchedule) {
			return;
		}

		Runnable runMethod = new Runnable() {

			@Override
			public void run() {
				// These are set before command.run(), so the next interval is measured from the
				// start of this command and a new command is accepted while it is still running.
				lastExecTime = System.currentTimeMillis();
				allowNewSchedule = true;
				command.run();
			}
		};

		allowNewSchedule = false;
		// Example: with delay 500 and the last start 200 ms ago, interval is 200, so the command
		// is scheduled 300 ms from now; 600 ms after the last start, it is dispatched immediately.
		if (interval > delay) {
			taskExecutor.execute(runMethod);
		} else {
			if (scheduledExecutor.isShutdown()) {
				LOGGER.error("Scheduler has already been shutdown !");
			} else {
				scheduledExecutor.schedule(new Runnable() {

					@Override
					public void run() {
						taskExecutor.execute(runMethod);
					}
				}, delay - interval, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Synchronized so that reading and setting the flag, and choosing to run now or later, happen
	 * as one step for each caller.
	 */
	@Override
	public synchronized void execute(final Runnable aCommand) {
		internalExecute(aCommand);
	}
}
