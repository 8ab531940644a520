/*
 * Callbacks for changes to an identity map, carrying only the values, with no positions.
 */
package garnelio.osgi.jexlib.data.collection;

public interface IdentityMapListener<V> {
	public void onInsert(V object);
	public void onDelete(V object);
	public void onUpdate(V oldObject, V newObject);
}
