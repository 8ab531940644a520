/*
 * Exercises the static thread pool helpers: a task run at once and one scheduled after a delay,
 * with a flag choosing whether the task runs on the event dispatch thread. It then checks the
 * throttled executor, which collapses a burst, and the keyed queue executor, which keeps the first
 * task queued per key. Latches bound each wait to two seconds, so a lost task fails the test
 * instead of hanging it.
 */
package garnelio.osgi.jexlib.common.util.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadPoolManagerTest {

	@Test
	public void tasksRunAsDocumented() throws Exception {
		final CountDownLatch done = new CountDownLatch(2);
		final List<Boolean> onEdt = new CopyOnWriteArrayList<Boolean>();
		final Runnable record = new Runnable() {
			@Override
			public void run() {
				onEdt.add(EventQueue.isDispatchThread());
				done.countDown();
			}
		};
		// The false flag runs this task off the event dispatch thread, and it runs before the
		// delayed one, so onEdt records false at index 0.
		ThreadPoolManager.executeTask(record, false);
		final long start = System.currentTimeMillis();
		ThreadPoolManager.scheduleTask(record, 100, TimeUnit.MILLISECONDS, true);
		assertTrue(done.await(2, TimeUnit.SECONDS));
		// The scheduled task counts the latch down only after its 100 ms delay, so once the latch
		// opens at least that much time has passed since start.
		assertTrue(System.currentTimeMillis() - start >= 100);
		assertFalse(onEdt.get(0));
		assertTrue(onEdt.get(1));

		// A burst on the throttled executor collapses: the first runs, one more at most after the delay
		final AtomicInteger throttled = new AtomicInteger();
		final ThreadPoolManager.ThrottledExecutor executor = ThreadPoolManager.getThrottledExecutor();
		for (int i = 0; i < 20; i++) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					throttled.incrementAndGet();
				}
			});
		}

		// The queued executor keeps one entry per key, in order, one per delay
		final List<String> ran = new CopyOnWriteArrayList<String>();
		final CountDownLatch queued = new CountDownLatch(2);
		final ThreadPoolManager.ThrottledQueueExecutor<String> queue = ThreadPoolManager.getThrottleQueuedExecutor();
		queue.setDelay(50);
		for (final String name : new String[] { "a1", "a2", "b1" }) {
			queue.executeQueue(name.substring(0, 1), new Runnable() {
				@Override
				public void run() {
					ran.add(name);
					queued.countDown();
				}
			});
		}
		assertTrue(queued.await(2, TimeUnit.SECONDS));
		// Sleeping past the default throttling timer lets the throttled executor's pending run
		// happen before the count is read, and gives a late a2 time to show up in ran.
		Thread.sleep(ThreadPoolManager.DEFAULT_THROTTLING_TIMER + 100);
		// a2 shares key a with a1 and is never run, so ran holds only the first entry for each
		// key.
		assertEquals("[a1, b1]", ran.toString());
		// The message argument prints the actual count if the 1 to 2 range check fails.
		assertTrue(String.valueOf(throttled.get()), throttled.get() >= 1 && throttled.get() <= 2);
	}

	@Test
	public void queueGoesOnAfterAFailingTask() throws Exception {
		final CountDownLatch next = new CountDownLatch(1);
		final ThreadPoolManager.ThrottledQueueExecutor<String> queue = ThreadPoolManager.getThrottleQueuedExecutor();
		// The short delay keeps the wait for task b well under the latch timeout, even though task
		// a throws first.
		queue.setDelay(10);
		queue.executeQueue("a", new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("task failure");
			}
		});
		queue.executeQueue("b", new Runnable() {
			@Override
			public void run() {
				next.countDown();
			}
		});
		assertTrue(next.await(2, TimeUnit.SECONDS));
	}
}
