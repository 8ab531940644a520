/*
 * An identity collection whose inserts, deletes and updates can be observed through listeners.
 */
package garnelio.osgi.jexlib.data.collection;

public interface IdentityMap<K, V extends Identity<K>> extends IdentityCollection<K, V> {

	public void addMapListener(IdentityMapListener<V> listener);
	
	public void removeMapListener(IdentityMapListener<V> listener);

}
