/*
 * Adds positional access to an identity collection: insert and remove at an index, read keys or
 * values by position, look up positions, replace in place, and listen for changes.
 */
package garnelio.osgi.jexlib.data.collection;

import java.util.Collection;

public interface IdentityListMap<K, V extends Identity<K>> extends IdentityCollection<K, V> {
	public V add(V value, int index);
	public Collection<V> addAll(Collection<V> values, int index);
	public V removeAt(int index);
	public K getKeyAt(int index);
	public V getValueAt(int index);
	public int getKeyIndex(K key);
	public int getValueIndex(V value);
	public V replace(V value, int index);
	public void addListMapListener(IdentityListMapListener<V> listener);
	public void removeListMapListener(IdentityListMapListener<V> listener);
}
