package garnelio.osgi.jexlib.common.persistance.serializer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * The interface {@link PersistanceManager} defines access to storing and
 * loading data of type V, identified by an instance of type K.
 * The implementations might use any backend storage system.
 *
 * If a valid {@link PersistanceManager} is returned by a persistance manager
 * provider, the value of {@link #isAvailable()} MUST return true and all
 * other methods SHOULD not throw exceptions.
 * 
 * If a concrete implemetation is not able to work, it MUST still
 * return a valid {@link PersistanceManager} object, but methods
 * {@link #isAvailable()} MUST return false (to be fail-stable).
 *
 * @param <K> - the key type
 * @param <V> - the value type
 */
public interface PersistanceManager<K, V extends Serializable> {
	/**
	 * False means the backend cannot be used; the other methods must still be callable without
	 * failing.
	 */
	boolean isAvailable();

	void save(K key, V value);

	/**
	 * With auto-commit on this writes at once; otherwise it is held until commit or dropped by
	 * rollback.
	 */
	void save(Map<K, V> objectMap);

	/**
	 * Returns stored data only; changes not yet committed are not seen by read.
	 */
	V read(K key);

	void delete(K key);

	void delete(Collection<K> keyCollection);

	boolean isAutoCommit();

	void setAutoCommit(boolean autoCommit);

	/**
	 * Writes all pending deletes and saves and then clears them.
	 */
	void commit();

	void rollback();
}
