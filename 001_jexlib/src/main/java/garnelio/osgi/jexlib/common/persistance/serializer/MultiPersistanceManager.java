package garnelio.osgi.jexlib.common.persistance.serializer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The class {@link MultiPersistanceManager}
 * is a convenience {@link PersistanceManager} implementation for
 * situation where different backends are used to provide persistance.
 *
 * @param <K> - the key type
 * @param <V> - the value type
 */
public class MultiPersistanceManager<K, V extends Serializable>
	implements PersistanceManager<K, V> {

	/**
	 * Used when no manager is available, so calls silently do nothing and read returns null.
	 */
	private final VoidPersistanceManager voidPM = new VoidPersistanceManager();

	private final List<PersistanceManager<K, V>> pmList;

	/**
	 * Iterates given {@link PersistanceManager}'s and
	 * uses first available.
	 * 
	 * @param persistanceManagers - the {@link PersistanceManager}'s to select from.
	 */
	public MultiPersistanceManager(
		final PersistanceManager<K, V>... persistanceManagers) {
		// The array order is the order of preference.
		pmList = Arrays.<PersistanceManager<K, V>>asList(persistanceManagers);
	}

	/**
	 * Chosen again on every call, so consecutive calls may go to different managers if
	 * availability changes.
	 */
	private PersistanceManager<K, V> getPM() {
		for (final PersistanceManager<K, V> pm : pmList) {
			// The first available manager wins; later ones are used only while earlier ones are
			// unavailable.
			if (pm.isAvailable()) {
				return pm;
			}
		}
		return voidPM;
	}

	@Override
	public void commit() {
		// Pending changes are held by the manager that took them; commit reaches them only if
		// getPM picks that manager again.
		getPM().commit();
	}

	@Override
	public void delete(final K key) {
		getPM().delete(key);
	}

	@Override
	public void delete(final Collection<K> keyCollection) {
		getPM().delete(keyCollection);
	}

	@Override
	public boolean isAutoCommit() {
		return getPM().isAutoCommit();
	}

	@Override
	public boolean isAvailable() {
		return getPM().isAvailable();
	}

	@Override
	public V read(final K key) {
		return getPM().read(key);
	}

	@Override
	public void rollback() {
		getPM().rollback();
	}

	@Override
	public void save(final K key,
					 final V value) {
		getPM().save(key, value);
	}

	@Override
	public void save(final Map<K, V> objectMap) {
		getPM().save(objectMap);
	}

	@Override
	public void setAutoCommit(final boolean autoCommit) {
		// Only the currently chosen manager is changed; the others keep their own setting.
		getPM().setAutoCommit(autoCommit);
	}

	private class VoidPersistanceManager
		implements PersistanceManager<K, V> {

		@Override
		public void commit() {
			// void implementation
		}

		@Override
		public void delete(final K key) {
			// void implementation
		}

		@Override
		public void delete(final Collection<K> keyCollection) {
			// void implementation
		}

		/**
		 * Reports false, so callers see changes as pending even though nothing is kept.
		 */
		@Override
		public boolean isAutoCommit() {
			// void implementation
			return false;
		}

		@Override
		public boolean isAvailable() {
			// void implementation
			return false;
		}

		@Override
		public V read(final K key) {
			// void implementation
			return null;
		}

		@Override
		public void rollback() {
			// void implementation
		}

		@Override
		public void save(final K key,
						 final V value) {
			// void implementation
		}

		@Override
		public void save(final Map<K, V> objectMap) {
			// void implementation
		}

		@Override
		public void setAutoCommit(final boolean autoCommit) {
			// void implementation
		}

	}
}
