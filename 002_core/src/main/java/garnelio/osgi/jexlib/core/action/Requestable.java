/*
 * Starts a request and reports back through a listener; returns whether it started.
 */
package garnelio.osgi.jexlib.core.action;

public interface Requestable<K, V> {

	public boolean request(K aRequest, RequestListener<V> aListener);
}
