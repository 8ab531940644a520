/*
 * Saves and deletes go straight to the subclass's immediateSave and immediateDelete when
 * auto-commit is on; otherwise they are buffered until commit applies them or rollback discards
 * them. The buffers are kept disjoint, so each key is pending either for removal or for saving,
 * and the latest call wins.
 */
package garnelio.osgi.jexlib.common.persistance.serializer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The class {@link AbstractPersistanceManager}
 * provides default implementations for commit and rollback
 * mechanisms in {@link PersistanceManager}.
 *
 * @param <K> - the key type
 * @param <V> - the value type
 */
abstract class AbstractPersistanceManager<K, V extends Serializable> implements PersistanceManager<K, V> {

	private final Set<K> waitingRemoveSet = new HashSet<K>();
	private final Map<K, V> waitingAddMap = new HashMap<K, V>();

	private boolean autoCommit;

	AbstractPersistanceManager(final boolean isAutoCommit) {
		autoCommit = isAutoCommit;
	}

	@Override
	public final void save(final K key, final V value) {
		save(Collections.<K, V>singletonMap(key, value));
	}

	@Override
	public final void delete(final K key) {
		delete(Collections.singleton(key));
	}

	@Override
	public final void delete(final Collection<K> keyCollection) {
		if (!autoCommit) {
			for (K key : keyCollection) {
				waitingAddMap.remove(key);
			}
			waitingRemoveSet.addAll(keyCollection);
		} else {
			immediateDelete(keyCollection);
		}
	}

	@Override
	public final void save(final Map<K, V> objectMap) {
		if (autoCommit) {
			immediateSave(objectMap);
		} else {
			// A save cancels an earlier buffered delete of the same key, so after delete(k) then
			// save(k, v) only the save reaches commit.
			waitingRemoveSet.removeAll(objectMap.keySet());
			waitingAddMap.putAll(objectMap);
		}
	}

	protected abstract void immediateSave(Map<K, V> objectMap);
	protected abstract void immediateDelete(Collection<K> keyCollection);

	@Override
	public void commit() {
		// Both hooks are called even when nothing is pending, so subclasses receive empty
		// collections.
		immediateDelete(waitingRemoveSet);
		waitingRemoveSet.clear();
		immediateSave(waitingAddMap);
		waitingAddMap.clear();
	}

	@Override
	public boolean isAutoCommit() {
		return autoCommit;
	}

	@Override
	public void rollback() {
		waitingRemoveSet.clear();
		waitingAddMap.clear();
	}

	@Override
	public void setAutoCommit(final boolean aAutoCommit) {
		// Turning auto-commit on leaves buffered changes in place until commit or rollback.
		this.autoCommit = aAutoCommit;
	}

}
