/*
 * Identity map backed by a HashMap, so its iteration order is unspecified.
 */
package garnelio.osgi.jexlib.data.collection;

import java.util.HashMap;

public class IdentityHashMap<K, V extends Identity<K>> extends AbstractIdentityMap<K, V>
{
	public IdentityHashMap()
	{
		super(new HashMap<K, V>());
	}
}
