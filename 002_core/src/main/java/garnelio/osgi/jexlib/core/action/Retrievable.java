/*
 * Supplies a value of type V on demand, with no argument.
 */
package garnelio.osgi.jexlib.core.action;

public interface Retrievable<V> {

	public V get();
}
