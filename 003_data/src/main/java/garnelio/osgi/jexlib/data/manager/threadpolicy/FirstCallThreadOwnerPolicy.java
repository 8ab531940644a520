/*
 * Makes whichever thread calls the check first the owner, then rejects every other thread with
 * IllegalThreadStateException.
 */
package garnelio.osgi.jexlib.data.manager.threadpolicy;

public class FirstCallThreadOwnerPolicy implements ThreadOwnerPolicy {
	private volatile Thread ownerThread;
	@Override
	public void checkCurrentThreadAllowed() throws IllegalThreadStateException {
		if (ownerThread != null) {
			if (ownerThread == Thread.currentThread()) {
			} else {
				throwException();
			}
		} else {
			// Double-checked locking: the re-test under the lock stops two racing first callers
			// from both becoming owner, and volatile lets the fast path see the stored owner.
			synchronized (this) {
				if (ownerThread != null) {
					if (ownerThread == Thread.currentThread()) {
					} else {
						throwException();
					}
				} else {
					ownerThread = Thread.currentThread();
				}
			}
		}
	}

	private void throwException() throws IllegalThreadStateException {
		throw new IllegalThreadStateException("Current Thread <" + Thread.currentThread() + " does not respect the FirstCall thread policy initialized with " + ownerThread);
	}
}
