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
 *            Interface d'ajout et de suppresion d'objet.
 * 
 */
public interface MutableDataManager<K, V extends GarnelioDataObject<K>> extends
		GarnelioDataManager<K, V>
{
	/**
	 * Ajout d'un objet au manager.
	 * 
	 * @param dataObject
	 *            l'objet à ajouter
	 * @return l'objet dataObject.
	 */
	public V addDataObject(V dataObject);

	/**
	 * Suppression d'un objet dataObject du manager.
	 * 
	 * @param dataObject
	 *            : l'objet à supprimer.
	 */
	public void removeDataObject(V dataObject);

	/**
	 * Suppression de l'objet associé à key.
	 * 
	 * @param key
	 *            : la clé à supprimer.
	 */
	public void removeDataObjectKey(K key);

	/**
	 * Supression de tous les objets du manager.
	 */
	public void removeAllDataObject();

	/**
	 * 
	 * @param dataObject
	 *            : l'objet à tester.
	 * @return true si l'objet est compatible avec le manager.
	 */
	public boolean checkCompatibleDataObject(Object dataObject);
}
