/*
 * Contract for an object that can start and stop a subscription.
 */
package garnelio.osgi.jexlib.core.action;

public interface Subscribable {

	public void subscribe();

	public void unsubscribe();
}
