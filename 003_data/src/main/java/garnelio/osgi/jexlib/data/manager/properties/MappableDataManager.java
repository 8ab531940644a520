package garnelio.osgi.jexlib.data.manager.properties;

import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * 
 * @param <K>
 *            Key Type
 * @param <V>
 *            DataObject Type
 * 
 *            Map pour les MapDataManager
 */
public interface MappableDataManager<K, V extends GarnelioDataObject<K>> extends
		GarnelioDataManager<K, V>
{

}
