/*
 * Accepts calls only from the thread given at construction; any other thread gets
 * IllegalThreadStateException.
 */
package garnelio.osgi.jexlib.data.manager.threadpolicy;

public class FixedThreadOwnerPolicy implements ThreadOwnerPolicy {
	private final Thread ownerThread;
	/**
	 * With null here no thread ever matches, so every check throws.
	 */
	public FixedThreadOwnerPolicy(Thread fixedOwnerThread) {
		ownerThread = fixedOwnerThread;
	}
	@Override
	public void checkCurrentThreadAllowed() throws IllegalThreadStateException {
		if (ownerThread == Thread.currentThread()) {
		} else {
			throw new IllegalThreadStateException("Current Thread <" + Thread.currentThread() + " does not respect the Fixed thread policy initialized with " + ownerThread);
		}
	}
}
