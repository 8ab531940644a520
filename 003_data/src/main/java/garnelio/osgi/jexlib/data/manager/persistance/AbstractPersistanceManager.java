/*
 * Abstract base tying a mutable data manager to a persistence object that converts single data
 * objects to and from values of type P. Subclasses implement restore to rebuild the manager from
 * one P, and save to produce one P covering its contents. No manager name is passed.
 */
package garnelio.osgi.jexlib.data.manager.persistance;

import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectPersistance;

public abstract class AbstractPersistanceManager<P,V extends GarnelioDataObject<?>>
{

	private final DataObjectPersistance<P, V> dataObjectFactory;
	private final MutableDataManager<?, V> dataManager;

	public AbstractPersistanceManager(MutableDataManager<?, V> aDataManager, DataObjectPersistance<P, V> aDOFactory)
	{
		dataObjectFactory = aDOFactory;
		dataManager = aDataManager;
	}

	public DataObjectPersistance<P, V> getDataObjectFactory()
	{
		return dataObjectFactory;
	}

	public MutableDataManager<?, V> getDataManager()
	{
		return dataManager;
	}
	
	public abstract void restore(P sourceObject);

	public abstract P save();

}
