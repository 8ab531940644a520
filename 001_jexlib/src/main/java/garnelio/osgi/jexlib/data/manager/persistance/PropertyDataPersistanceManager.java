/*
 * Saves the data manager's objects into one property container as a list under a fixed key, and
 * restores them from that list, converting each entry through the data object persistance factory.
 */
package garnelio.osgi.jexlib.data.manager.persistance;

import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectPersistance;

import java.util.ArrayList;
import java.util.List;

public class PropertyDataPersistanceManager <V extends GarnelioDataObject<?>> extends AbstractPersistanceManager<PropertyData, V> {
	
	private static final String DATAMANAGER_KEY = "DataObjectManager";
	
	public PropertyDataPersistanceManager(
			MutableDataManager<?, V> aDataManager,
			DataObjectPersistance<PropertyData, V> aDOFactory) {
		super(aDataManager, aDOFactory);
	}

	@Override
	public void restore(PropertyData sourceObject) {
		List<PropertyData> properties = sourceObject.getObjectCasted(DATAMANAGER_KEY, List.class);
		// A container without the list leaves the current objects untouched; only a found list
		// clears the manager first.
		if (properties == null)
			return;
		
		getDataManager().removeAllDataObject();
		for (PropertyData property : properties) {
			V dataObject = getDataObjectFactory().createObject(property);
			if (dataObject != null)
				getDataManager().addDataObject(dataObject);
		}
	}

	@Override
	public PropertyData save() {
		List<PropertyData> properties = new ArrayList<PropertyData>();
		for (V dataObject : getDataManager()) {
			PropertyData property = getDataObjectFactory().saveObject(dataObject);
			// Objects for which the factory returns null are left out, so restoring this container
			// yields only the objects that were kept here.
			if (property!= null)
				properties.add(property);
		}
		PropertyData propertyContainer = new PropertyData();
		propertyContainer.setObject(DATAMANAGER_KEY, properties);
		return propertyContainer;
	}

}
