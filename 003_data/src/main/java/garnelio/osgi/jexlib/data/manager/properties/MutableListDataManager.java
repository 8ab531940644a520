package garnelio.osgi.jexlib.data.manager.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Couple List et Mutable Data Manager.
 * 
 * @param <K>
 *            Key Type
 * @param <V>
 *            DataObject Type
 * 
 */
public interface MutableListDataManager<K, V extends GarnelioDataObject<K>> extends
		MutableDataManager<K, V>, ListableDataManager<K, V>
{

}
