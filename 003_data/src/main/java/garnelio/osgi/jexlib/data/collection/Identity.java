/*
 * Lets a value supply the key it is stored under.
 */
package garnelio.osgi.jexlib.data.collection;

public interface Identity<K> {
	
	public K getIdentifier();
	
}
