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
 *            Liste pour les ListDataManager
 */
public interface ListableDataManager<K, V extends GarnelioDataObject<K>> extends
		GarnelioDataManager<K, V>
{
	/**
	 * 
	 * @param index
	 *            Index de recherche.
	 * @return GarnelioDataObject<K> located at index.
	 */
	public V getDataObjectAt(int index);

	/**
	 * 
	 * @param index
	 *            Index de recherche.
	 * @return GarnelioDataObject.key located at index.
	 */
	public K getDataObjectKeyAt(int index);

	/**
	 * @param dataObject
	 *            : recherché
	 * @return l'index de l'objet.
	 */
	public int getDataObjectIndex(V dataObject);

	/**
	 * @param key
	 *            : recherché.
	 * @return l'index de la clé.
	 */
	public int getDataObjectKeyIndex(K key);
}
