/*
 * Accepts a call only on the AWT event dispatch thread; any other thread gets an
 * IllegalThreadStateException naming it.
 */
package garnelio.osgi.jexlib.data.manager.threadpolicy;

import java.awt.EventQueue;

public class EDTThreadOwnerPolicy implements ThreadOwnerPolicy {
	@Override
	public void checkCurrentThreadAllowed() throws IllegalThreadStateException {
		// The empty branch is the success path, since returning normally means allowed.
		if (EventQueue.isDispatchThread()) {
		} else {
			throw new IllegalThreadStateException("Current Thread <" + Thread.currentThread() + " does not respect the current EDT thread policy");
		}
	}
}
