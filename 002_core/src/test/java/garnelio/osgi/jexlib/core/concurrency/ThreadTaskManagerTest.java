/*
 * Tests the throttling executors made by a task manager built from Runnable::run, a factory of
 * single-thread executors and a single-thread scheduler. A throttle queue keyed by each task's
 * first letter runs only the latest task queued for a key. A throttle given a burst runs the first
 * task at once and one more after its delay. The second test checks that a throwing task does not
 * stop the queue.
 */
package garnelio.osgi.jexlib.core.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadTaskManagerTest {

	/** D10: a throttle queue keeps the latest command per key; a throttle runs one command and one pending. */
	@Test
	public void burstsCollapse() throws Exception {
		final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		final ThreadTaskManager manager = new ThreadTaskManager(Runnable::run, id -> Executors.newSingleThreadExecutor(), scheduler);
		final List<String> runs = Collections.synchronizedList(new ArrayList<String>());

		final CountDownLatch queued = new CountDownLatch(2);
		final ThrottleQueueExecutor<String> queue = manager.createThrottleQueueExecutor(50);
		for (final String task : new String[] { "a1", "b1", "a2", "a3" }) {
			queue.executeQueue(task.substring(0, 1), () -> {
				runs.add(task);
				queued.countDown();
			});
		}
		assertTrue(queued.await(2, TimeUnit.SECONDS));
		// a1 and a2 are replaced by a3 before key a runs, and b1 alone holds key b, so each key
		// runs once.
		assertEquals("[a3, b1]", runs.toString());

		runs.clear();
		final ThrottleExecutor throttle = manager.createThrottleExecutor(200);
		final long start = System.currentTimeMillis();
		final long[] secondRun = new long[1];
		for (int i = 0; i < 5; i++) {
			final int n = i;
			throttle.execute(() -> {
				runs.add("t" + n);
				secondRun[0] = System.currentTimeMillis();
			});
		}
		// Shutting the manager down and awaiting the scheduler lets the delayed second run finish
		// before runs is checked.
		manager.shutdown();
		assertTrue(scheduler.awaitTermination(2, TimeUnit.SECONDS));
		// t0 runs at once, while t1 to t4 arrive during the delay and collapse into one pending
		// run, which the expected list shows as t1.
		assertEquals("[t0, t1]", runs.toString());
		// The 190 ms bound leaves 10 ms of timer slack under the 200 ms throttle delay.
		assertTrue(secondRun[0] - start >= 190);
	}

	/** D10: a task that throws does not stop the throttle queue. */
	@Test
	public void queueGoesOnAfterAFailingTask() throws Exception {
		final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		final ThreadTaskManager manager = new ThreadTaskManager(Runnable::run, id -> Executors.newSingleThreadExecutor(), scheduler);
		final CountDownLatch next = new CountDownLatch(1);
		final ThrottleQueueExecutor<String> queue = manager.createThrottleQueueExecutor(10);
		queue.executeQueue("a", () -> {
			throw new IllegalStateException("task failure");
		});
		queue.executeQueue("b", next::countDown);
		assertTrue(next.await(2, TimeUnit.SECONDS));
		manager.shutdown();
	}
}
