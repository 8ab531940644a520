/*
 * Persists a whole data manager as one PropertyData. save converts each object through the
 * persistence object and stores the list of results under a fixed key. restore reads that list
 * back, clears the manager and re-adds each rebuilt object. In both directions, objects that the
 * persistence object turns into null are dropped.
 */
package garnelio.osgi.jexlib.data.manager.persistance;

import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectPersistance;

import java.util.ArrayList;
import java.util.List;

public class PropertyDataPersistanceManager<V extends GarnelioDataObject<?>>
		extends AbstractPersistanceManager<PropertyData, V>
{
	/**
	 * save writes the list under this key and restore looks for it there, so both must use the
	 * same value.
	 */
	private static final String DATAMANAGER_KEY = "DataObjectManager";

	public PropertyDataPersistanceManager(
			MutableDataManager<?, V> aDataManager,
			DataObjectPersistance<PropertyData, V> aDOFactory)
	{
		super(aDataManager, aDOFactory);
	}

	@Override
	public void restore(PropertyData sourceObject)
	{
		List<PropertyData> listPD = sourceObject
				.getObjectCasted(DATAMANAGER_KEY, List.class);
		// A source without the key leaves the manager untouched rather than emptying it.
		if(listPD == null){ return; }
		getDataManager().removeAllDataObject();
		for(PropertyData pd : listPD)
		{
			V dataObject = getDataObjectFactory().createObject(pd);
			if(dataObject != null)
				getDataManager().addDataObject(dataObject);
		}

	}

	@Override
	public PropertyData save()
	{
		List<PropertyData> listPD = new ArrayList<PropertyData>();
		for(V dataObject : getDataManager())
		{
			PropertyData pd = getDataObjectFactory().saveObject(dataObject);
			if(pd != null)
				listPD.add(pd);
		}
		PropertyData propertyContainer = new PropertyData();
		propertyContainer.setObject(DATAMANAGER_KEY, listPD);
		return propertyContainer;
	}

}
