/*
 * Mirrors the current selection of a selectable data manager as its own content. register clears
 * the content, starts listening for selection changes and copies the present selection. Each later
 * change removes the objects dropped from the selection and adds the newly selected ones.
 * unregister stops listening and clears the content.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerSelectionListener;
import garnelio.osgi.jexlib.data.manager.properties.SelectableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Collection;

public class SelectionWrapperDataManager<K, V extends GarnelioDataObject<K>> extends AbstractListMapDM<K, V> {

	private final SelectableDataManager<K, V> dataManagerSource;
	private final LocalDataManagerSelectionListener sourceSelectionListener;

	private class LocalDataManagerSelectionListener implements DataManagerSelectionListener<V> {

		@Override
		public void onDataManagerSelectionChange(Collection<V> oldDataObjectSelection, Collection<V> newDataObjectSelection) {
			// The selection helper splits the change into the objects that left the selection and
			// those that joined it.
			Collection<V> removedObjects = DataManagerSelectionListener.SelectionHelper.getRemovedObjectOnly(oldDataObjectSelection, newDataObjectSelection);
			Collection<V> addedObjects = DataManagerSelectionListener.SelectionHelper.getAddedObjectOnly(oldDataObjectSelection, newDataObjectSelection);
			for (V removed : removedObjects)
				dataObjectlistMap.remove(removed);
			for (V added : addedObjects) 
				dataObjectlistMap.add(added);
		}
	}

	/**
	 * The constructor only stores the source; nothing is copied until register is called.
	 */
	public SelectionWrapperDataManager(SelectableDataManager<K, V> dataManagerSource) {
		this.dataManagerSource = dataManagerSource;
		this.sourceSelectionListener = new LocalDataManagerSelectionListener();
	}

	public void register() {
		dataObjectlistMap.clear();
		dataManagerSource.addDataManagerSelectionListener(sourceSelectionListener);
		for(V selected : dataManagerSource.getSelectedDataObject())
			dataObjectlistMap.add(selected);
	}

	public void unregister(){
		dataManagerSource.removeDataManagerSelectionListener(sourceSelectionListener);
		dataObjectlistMap.clear();
	}

	@Override
	public GarnelioDataType getDataType() {
		return dataManagerSource.getDataType();
	}
}
