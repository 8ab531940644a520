package garnelio.osgi.jexlib.data.manager.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * <p>
 * Manager pouvant ajouter un objet à une position donnée.
 * </p>
 * 
 * @param <K>
 * @param <V>
 */
public interface OrderableDataManager<K, V extends GarnelioDataObject<K>> extends
		MutableListDataManager<K, V>
{

	/**
	 * <p>
	 * Ajout d'un objet au DM.
	 * </p>
	 * <p>
	 * plusieurs cas:
	 * </p>
	 * <ul>
	 * <li>If index is valid (index >= 0 && index < dmSize) then dataObject is added at
	 * index, included with {@link GarnelioDataManager.addDataObject}</li>
	 * <li>ELSE dataObject is merely added, without any position constraint,
	 * included with {@link GarnelioDataObject} calling. (its position may change,
	 * even after adding, depending of implementation)</li>
	 * </ul>
	 * */
	public V addDataObject(V dataObject, int index);
}
