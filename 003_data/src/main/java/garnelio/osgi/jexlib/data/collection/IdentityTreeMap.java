/*
 * Passes a TreeMap, keyed by the comparable keys, to the base identity map as its backing store.
 */
package garnelio.osgi.jexlib.data.collection;

import java.util.TreeMap;

public class IdentityTreeMap<K extends Comparable<K>, V extends Identity<K>> extends AbstractIdentityMap<K, V> {
	public IdentityTreeMap() {
		super(new TreeMap<K, V>());
	}
}
