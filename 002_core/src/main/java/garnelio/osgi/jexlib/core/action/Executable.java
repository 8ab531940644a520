/*
 * Callback that consumes one item of type V, returning nothing.
 */
package garnelio.osgi.jexlib.core.action;

public interface Executable<V> {

	public void execute(V anItem);
}
