/*
 * Abstract base that pairs a list-capable mutable data manager with a persistence object working
 * on values of type P. Subclasses restore the manager's contents from a P and save them back to
 * one, and a manager name is passed with each call. Both collaborators are fixed at construction.
 */
package garnelio.osgi.jexlib.data.manager.persistance;

import garnelio.osgi.jexlib.data.manager.properties.MutableListDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectPersistance;

@Deprecated
public abstract class AbstractPersistanceDataManager<P,V extends GarnelioDataObject<?>>
{

	private final DataObjectPersistance<P, V> dataObjectFactory;
	private final MutableListDataManager<?, V> dataManager;

	public AbstractPersistanceDataManager(MutableListDataManager<?, V> aDataManager, DataObjectPersistance<P, V> aDOFactory)
	{
		dataObjectFactory = aDOFactory;
		dataManager = aDataManager;
	}

	public DataObjectPersistance<P, V> getDataObjectFactory()
	{
		return dataObjectFactory;
	}

	public MutableListDataManager<?, V> getDataManager()
	{
		return dataManager;
	}
	
	public abstract void restore(Object managerName, P sourceMap);

	public abstract P save(Object managerName);

}
