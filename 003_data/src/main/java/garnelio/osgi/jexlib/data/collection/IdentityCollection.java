/*
 * Lookup, insertion and removal, by key or by value, for values stored under their own
 * identifiers.
 */
package garnelio.osgi.jexlib.data.collection;

import java.util.Collection;
import java.util.Iterator;

public interface IdentityCollection<K, V extends Identity<K>> {
	
	/**
	 * In AbstractIdentityMap a non-null result appears only in cyclic mode, for an evicted or
	 * replaced value.
	 */
	public V add(V value);
	
	public Collection<V> addAll(Collection<V> values);
	
	public V removeKey(K key);
	
	public void remove(V value);
	
	public void removeAllKeys(Collection<K> values);
	
	public void removeAll(Collection<V> values);
	
	public void clear();
	
	public boolean isEmpty();
	
	public V getValue(K key);
	
	public boolean containsValue(V value);
	
	public boolean containsKey(K key);
	
	public int size();
	
	public Iterator<V> iterator();
	
	public boolean isDeleteRemoveBatch();
	
}
