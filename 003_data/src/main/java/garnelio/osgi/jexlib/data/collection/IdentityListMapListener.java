/*
 * Receives change events from an identity list map, each carrying the affected position.
 */
package garnelio.osgi.jexlib.data.collection;

public interface IdentityListMapListener<V> {
	public void onInsert(int index, V object);
	public void onDelete(int index, V object);
	public void onUpdate(int index, V oldObject, V newObject);
}
