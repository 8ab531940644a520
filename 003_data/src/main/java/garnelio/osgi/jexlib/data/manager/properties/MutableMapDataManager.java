package garnelio.osgi.jexlib.data.manager.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Couple Map et Mutable Data Manager.
 * 
 * @param <K>
 *            Key Type
 * @param <V>
 *            DataObject Type
 * 
 */
public interface MutableMapDataManager<K, V extends GarnelioDataObject<K>> extends
		MutableDataManager<K, V>, MappableDataManager<K, V>
{

}
