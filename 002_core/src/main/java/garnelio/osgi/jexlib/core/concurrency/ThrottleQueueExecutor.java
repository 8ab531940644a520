/*
 * Runs keyed tasks one by one on the task executor, with each one held back by delay milliseconds
 * from the previous dispatch. Tasks wait in an insertion-ordered map, so re-adding a key replaces
 * its task but keeps its place, and a key can be withdrawn until its turn. At most one scheduler
 * timer is active: each timer dispatches the oldest key and then arms the next timer, until the
 * map is empty.
 */
package garnelio.osgi.jexlib.core.concurrency;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThrottleQueueExecutor<K> {

	private static Logger LOGGER = LoggerFactory.getLogger(ThrottleQueueExecutor.class);

	private final Executor taskExecutor;
	private final ScheduledExecutorService scheduledExecutor;
	/**
	 * LinkedHashMap keeps first-insertion order, and put on an existing key does not move it; the
	 * head entry is always the next to be scheduled.
	 */
	private final LinkedHashMap<K, Runnable> executorQueue;

	private long delay;
	/**
	 * False while a timer is pending, which keeps internalExecute from arming a second one.
	 */
	private boolean allowNewSchedule;

	ThrottleQueueExecutor(long aDelay, Executor aTaskExecutor, ScheduledExecutorService scheduleExecutorService) {
		executorQueue = new LinkedHashMap<K, Runnable>();
		taskExecutor = aTaskExecutor;
		scheduledExecutor = scheduleExecutorService;
		allowNewSchedule = true;
		setDelay(aDelay);
	}

	public synchronized void setDelay(long aDelay) {
		delay = aDelay;
	}

	public synchronized long getDelay() {
		return delay;
	}

	/**
	 * Picks the head entry and arms a timer for it after delay ms, measured from now and not from
	 * the last run.
	 */
	private synchronized void internalExecute() {
		if (!allowNewSchedule) {
			return;
		}

		Iterator<Map.Entry<K, Runnable>> iterator = executorQueue.entrySet().iterator();
		if (iterator.hasNext()) {
			allowNewSchedule = false;

			final Map.Entry<K, Runnable> queueIt = iterator.next();

			Runnable runner = new Runnable() {

				@Override
				public void run() {
					Runnable runTask;
					synchronized (ThrottleQueueExecutor.this) {
						// Removed by key when the timer fires, so a task replaced in the meantime
						// runs its latest version, and a key removed by removeQueue or clearQueue
						// yields null and is skipped.
						runTask = executorQueue.remove(queueIt.getKey());
					}
					try {
						if (runTask != null) {
							taskExecutor.execute(runTask);
						}
					} finally {
						// This runs on the scheduler thread, and then takes the lock to reset the
						// flag and schedule the next entry.
						synchronized (ThrottleQueueExecutor.this) {
							allowNewSchedule = true;
							internalExecute();
						}
					}
				}
			};

			// If the scheduler is shut down, no timer is armed and the flag stays false.
			if (scheduledExecutor.isShutdown()) {
				LOGGER.error("Scheduler has already been shutdown !");
			} else {
				scheduledExecutor.schedule(runner, delay, TimeUnit.MILLISECONDS);
			}
		} else {
			// Empty queue: nothing to arm, so the next executeQueue call starts a timer.
			allowNewSchedule = true;
		}
	}

	public synchronized void clearQueue() {
		executorQueue.clear();
	}

	public synchronized void removeQueue(K key) {
		executorQueue.remove(key);
	}

	/**
	 * Adding while a timer is pending only enqueues; the entry is picked up when the current timer
	 * finishes.
	 */
	public synchronized void executeQueue(K key, Runnable command) {
		executorQueue.put(key, command);
		internalExecute();
	}
}
