/*
 * Checks that a data manager given a fixed executor as its thread owner accepts calls made on that
 * executor's thread, refuses a call from the test thread with IllegalThreadStateException, and
 * keeps its content unchanged after the refusal.
 */
package garnelio.osgi.jexlib.data.manager.threadpolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class FixedExecutorOwnerPolicyTest {

	@Test
	public void callFromAnotherThreadThrows() throws Exception {
		final ExecutorService owner = Executors.newSingleThreadExecutor();
		try {
			final IssueDM<String> issues = new IssueDM<String>();
			issues.setThreadOwnerPolicy(new FixedExecutorOwnerPolicy(owner));
			// get() waits for the add, so the object is stored before the refused call is tried.
			owner.submit(() -> issues.addDataObject(new IssueDO<String>("1", "s", null, null, null, null))).get();
			try {
				issues.addDataObject(new IssueDO<String>("2", "s", null, null, null, null));
				fail("a call from the test thread must be refused");
			} catch (IllegalThreadStateException expected) {
				// refused
			}
			// Reading the count through the owner thread confirms that only the first object was
			// stored.
			assertEquals(1, (int) owner.submit(() -> issues.getDataObjectCount()).get());
		} finally {
			// Shutting down in finally stops the single worker thread even when an assertion
			// fails.
			owner.shutdown();
		}
	}
}
