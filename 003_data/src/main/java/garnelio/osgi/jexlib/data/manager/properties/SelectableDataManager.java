package garnelio.osgi.jexlib.data.manager.properties;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerSelectionListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Collection;
import java.util.Set;

/**
 * 
 * Manager d'objets avec mécanisme de sélection d'un ou plusieurs objet(s).
 * 
 * @param <K>
 * @param <V>
 */
public interface SelectableDataManager<K, V extends GarnelioDataObject<K>> extends
		ListableDataManager<K, V>
{
	/**
	 * 
	 * @return default selection if default behavior
	 */
	public V getDefaultDataObject();

	/**
	 * Permet de fixer l'objet sélectionné. Invoque la méthode
	 * state.setSelectedDataObject de l'objet si state != 0, attention à
	 * utiliser avec précaution sous peine de provoquer des effets de bord.
	 * 
	 * @param selectedDataObjects
	 */
	public void setSelectedDataObject(V... selectedDataObjects);

	/**
	 * Permet de fixer l'objet sélectionné. Invoque la méthode
	 * state.setSelectedDataObject de l'objet si state != 0, attention à
	 * utiliser avec précaution sous peine de provoquer des effets de bord.
	 * 
	 * @param selectedDataObjects
	 */
	public void setSelectedDataObject(
			Collection<V> selectedDataObjects);

	/**
	 * Permet de fixer l'objet sélectionné. Invoque la méthode
	 * state.setSelectedDataObject de l'objet si state != 0, attention à
	 * utiliser avec précaution sous peine de provoquer des effets de bord.
	 * 
	 * @param selectedDataObjectKeys
	 */
	public void setSelectedDataObjectKey(K... selectedDataObjectKeys);

	/**
	 * Permet de fixer l'objet sélectionné. Invoque la méthode
	 * state.setSelectedDataObject de l'objet si state != 0, attention à
	 * utiliser avec précaution sous peine de provoquer des effets de bord.
	 * 
	 * @param selectedDataObjectKeys
	 */
	public void setSelectedDataObjectKey(
			Collection<K> selectedDataObjectKeys);

	/**
	 * @param dataObject
	 *            : objet à vérifier.
	 * @return true si l'objet d'origine est dans le manager. Ou si un objet
	 *         avec la même clé est dans le manager.
	 */
	public boolean isSelected(V dataObject);

	/**
	 * @param key
	 *            : key
	 * @return true si un objet dont la clé correspond est dans le manager.
	 */
	public boolean isSelectedKey(K key);

	/**
	 * 
	 * @return a COPY of the list of selected objects. (state.selection
	 *         retrieved from each object)
	 */
	public Collection<V> getSelectedDataObject();

	/**
	 * 
	 * @return a COPY of the list of selected keys. (keys of selected of
	 *         state.selection retrieved from each object)
	 */
	public Set<K> getSelectedDataObjectKey();

	/**
	 * 
	 * Clé associées aux objets d'état EVENT_SELECT.
	 * 
	 * @return Clé associées aux objets d'état EVENT_SELECT.
	 */
	public Set<K> getPendingSelectedDataObjectKey();

	/**
	 * 
	 * Permet la séparation de la sélection et de la dm.
	 * 
	 * @return Un manager de résultats. (si un système de sélection est mis en
	 *         place, le rajout d'un objet dans ce manager se fait au niveau du
	 *         manager dm, et non de lui-même. Sinon les deux managers sont
	 *         identiques)
	 */
	public ListableDataManager<K, V> getSelectionDM();

	/**
	 * Ajout d'un listener.
	 * 
	 * @param selectionListener
	 */
	public void addDataManagerSelectionListener(
			DataManagerSelectionListener<V> selectionListener);

	/**
	 * Suppression d'un listener.
	 * 
	 * @param selectionListener
	 */
	public void removeDataManagerSelectionListener(
			DataManagerSelectionListener<V> selectionListener);
}
