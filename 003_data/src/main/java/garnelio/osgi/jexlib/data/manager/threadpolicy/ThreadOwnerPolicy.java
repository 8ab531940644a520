/*
 * Contract: return normally on an allowed thread, throw IllegalThreadStateException otherwise.
 */
package garnelio.osgi.jexlib.data.manager.threadpolicy;

public interface ThreadOwnerPolicy {
	public void checkCurrentThreadAllowed() throws IllegalThreadStateException;
}
