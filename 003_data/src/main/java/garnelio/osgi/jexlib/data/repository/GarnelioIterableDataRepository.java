package garnelio.osgi.jexlib.data.repository;

import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;

/**
 * A {@code DataRepository} is a data structure which keeps in synchronization
 * with its underlying data managers. That data manager are usually stored in a
 * specific data management {@code Map}. This repository includes the access
 * feature for all registered data managers by passing the referring key.
 * <p>
 * In contrast to {@link GarnelioDataRepository} this this implementation
 * <b>is</b> iterable.
 * 
 * @param <T>
 *            The object type under which a data manager is keyed.
 */
public interface GarnelioIterableDataRepository<T> extends Iterable<ListableDataManager>
{

	/**
	 * Retrieves the {@code dataManager} by the specified generic {@code id}.
	 * Note that this {@code repository} is iterable.
	 * 
	 * @param id
	 *            The ID to find the non-null data manager.
	 * @return The identified data manager.
	 */
	public ListableDataManager getDataManager(final T id);

}
