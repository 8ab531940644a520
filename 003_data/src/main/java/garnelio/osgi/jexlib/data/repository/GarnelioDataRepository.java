package garnelio.osgi.jexlib.data.repository;

import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;

/**
 * A {@code DataRepository} is a data structure which keeps in synchronization
 * with its underlying data managers. That data manager are usually stored in a
 * specific data management {@code Map}. This repository includes the access
 * feature for all registered data managers by passing the referring key.
 * <p>
 * Usually this repository does not have any purpose by it self but it is the
 * root access to the registered data managers.
 * 
 * @param <T>
 *            The object type under which a data manager is keyed.
 */
public interface GarnelioDataRepository<T>
{

	/**
	 * Retrieves the {@code dataManager} by the specified generic {@code id}.
	 * 
	 * @param id
	 *            The ID to find the non-null data manager.
	 * @return The identified data manager.
	 */
	public GarnelioDataManager getDataManager(final T id);

}
