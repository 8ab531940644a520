/*
 * Checks that each thread owner policy refuses a call from a thread it does not accept, with
 * IllegalThreadStateException. A refused call run on the executor comes back wrapped in
 * ExecutionException, which assertRefused unwraps; a refused call on the test thread throws
 * directly.
 */
package garnelio.osgi.jexlib.data.manager.threadpolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.data.manager.ItemManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ThreadOwnerPolicyTest {

	private static void assertRefused(final ExecutorService other, final ItemManager dm) throws Exception {
		try {
			other.submit(() -> dm.getDataObjectCount()).get();
			// This is raised inside the try but is not an ExecutionException, so it escapes and
			// fails the test.
			throw new AssertionError("call accepted");
		} catch (final ExecutionException e) {
			assertTrue(e.getCause() instanceof IllegalThreadStateException);
		}
	}

	/** D11: first-call, fixed and EDT policies refuse calls from other threads. */
	@Test
	public void refusedThreadThrows() throws Exception {
		final ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			final ItemManager dm = ItemManager.of("a", 1);
			dm.setThreadOwnerPolicy(new FirstCallThreadOwnerPolicy());
			// This first call is made on the test thread, so that thread becomes the owner and the
			// executor's thread is refused next.
			assertEquals(1, dm.getDataObjectCount());
			assertRefused(other, dm);

			dm.setThreadOwnerPolicy(new FixedThreadOwnerPolicy(other.submit(Thread::currentThread).get()));
			assertEquals(1, (int) other.submit(() -> dm.getDataObjectCount()).get());
			try {
				dm.getDataObjectCount();
				throw new AssertionError("call accepted");
			} catch (final IllegalThreadStateException expected) {
			}

			dm.setThreadOwnerPolicy(new EDTThreadOwnerPolicy());
			final int[] count = new int[1];
			// The one-element array carries the count out of the lambda, which can only capture
			// effectively final locals.
			SwingUtilities.invokeAndWait(() -> count[0] = dm.getDataObjectCount());
			assertEquals(1, count[0]);
			assertRefused(other, dm);
		} finally {
			other.shutdown();
		}
	}
}
