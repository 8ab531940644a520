/*
 * Factory that builds a T from a key of type V.
 */
package garnelio.osgi.jexlib.core.action;

public interface Factoryable<T, V> {

	public T create(V itemId);
}
