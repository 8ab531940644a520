/*
 * Keeps a sorted mirror of a listable data manager. It holds a list ordered by the comparator and
 * a map from identifier to object, and keeps both in step with the source by listening to it.
 * Source inserts and deletes become inserts and deletes here, each reported at this sorter's own
 * index. A source update removes the object and reinserts it silently, then reports any move. With
 * no comparator, objects are appended in arrival order. Every event goes first to the listeners
 * for all keys and then to those registered for the object's identifier, with isProcessing set
 * while they run.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataManagerProxySorter<K, V extends GarnelioDataObject<K>> extends AbstractListMapDM<K, V> implements Iterable<V> {

	private ListableDataManager<K, V> dataManagerSource;
	private Comparator<V> comparator;

	/**
	 * Lookup by identifier, so key queries don't scan the list; written alongside sortedList on
	 * each add and remove.
	 */
	private final Map<K, V> map;
	/**
	 * In comparator order when a comparator is set, otherwise in arrival order; its positions are
	 * the indexes given to listeners.
	 */
	private List<V> sortedList;
	/**
	 * A single instance, so the same listener object can be removed from an old source when the
	 * source changes.
	 */
	private LocalProxyDataManagerListener dmSourceListener;


	/**
	 * Turns source events into this sorter's events; the index the source reports is not used, as
	 * positions here come from the comparator.
	 */
	private class LocalProxyDataManagerListener implements DataManagerListener<ListableDataManager<K, V>, V>{

		@Override
		public void onDataManagerInsert(ListableDataManager<K, V> source, Integer index, V newDataObject) {
			addDataObject(newDataObject, true);
		}

		@Override
		public void onDataManagerDelete(ListableDataManager<K, V> source, Integer index, V oldDataObject) {
			removeDataObject(oldDataObject, true);
		}

		@Override
		public void onDataManagerUpdate(ListableDataManager<K, V> source, Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {
			// An update may change the sort key, so the object is removed and reinserted silently.
			// A move is told as a delete at the old index and an insert at the new one, then the
			// update event carries its new index.
			int oldIndex = getDataObjectIndex(sourceDataObject);
			removeDataObject(sourceDataObject, false);
			index = addDataObject(sourceDataObject, false);
			// Example: an object at index 2 whose key now sorts first fires delete(2), then
			// insert(0), then update(0).
			if(oldIndex != index) {
				onDelete(oldIndex, sourceDataObject);
				onInsert(index, sourceDataObject);
			}
			
			onUpdate(index, garnelioDataType, sourceDataObject, oldObject, newObject);
		}

	}
	

	public DataManagerProxySorter() {
		this(null, null);
	}


	public DataManagerProxySorter(ListableDataManager<K, V> dataManagerSource) {
		this(dataManagerSource, null);
	}


	public DataManagerProxySorter(Comparator<V> comparator) {
		this(null, comparator);
	}


	/**
	 * Fields are set before setDataManagerSource, which fills the list and map from the source; a
	 * null source leaves both empty until one is set.
	 */
	public DataManagerProxySorter(ListableDataManager<K, V> dataManagerSource, Comparator<V> comparator) {
		this.comparator = comparator;

		this.sortedList = new ArrayList<>();
		this.map = new HashMap<K, V>();

		this.dmSourceListener = new LocalProxyDataManagerListener();
		setDataManagerSource(dataManagerSource);
	}


	@Override
	public GarnelioDataType getDataType() {
		if(dataManagerSource != null){
			return dataManagerSource.getDataType();
		}
		return UnknownDataType.getInstance();
	}


	/**
	 * Returns the index where the object now sits. The binary search needs sortedList to be
	 * already sorted by the same comparator.
	 */
	private int addDataObject(V dataObject, boolean fireInsertEvent) {

		if(comparator == null) {
			int index = sortedList.size();
			sortedList.add(dataObject);
			map.put(dataObject.getIdentifier(), dataObject);

			if(fireInsertEvent) {
				onInsert(index, dataObject);
			}
			return index;
		} else {

			int insertAt = 0;

			if(sortedList.size() > 0) {
				insertAt = Collections.binarySearch(sortedList, dataObject, comparator);
				// a negative result encodes the insertion point as (-(insertionPoint) - 1)
				if(insertAt < 0) {
					// Example: a search result of -3 gives (-3 + 1) * -1 = 2.
					insertAt = (insertAt + 1) * -1;
				}
			}

			// An object already in the list isn't inserted twice, but the found index is still
			// returned and reported.
			if(!sortedList.contains(dataObject)) {
				sortedList.add(insertAt, dataObject);
			}
			map.put(dataObject.getIdentifier(), dataObject);

			if(fireInsertEvent) {
				onInsert(insertAt, dataObject);
			}
			return insertAt;
		}
	}


	@Override
	public V getDataObject(K dataObjectKey) {
		return map.get(dataObjectKey);
	}


	@Override
	public V getDataObjectAt(int index) {
		// Indexes at or beyond the size give null instead of an exception.
		if(sortedList.size() > index) {
			return sortedList.get(index);
		}
		return null;
	}


	@Override
	public int getDataObjectCount() {
		return sortedList.size();
	}


	@Override
	public K getDataObjectKeyAt(int index) {
		if(sortedList.size() > index) {
			return sortedList.get(index).getIdentifier();
		}
		return null;
	}


	/**
	 * Searched by equality, as objects the comparator finds equal may sit in any order among
	 * themselves; -1 when absent.
	 */
	@Override
	public int getDataObjectIndex(V dataObject) {
		int index = 0;

		if(sortedList.size() > 0){
			index = sortedList.indexOf(dataObject);

			if(index >= 0 && sortedList.get(index).equals(dataObject)) {
				return index;
			} else {
				return -1;
			}
		}

		return -1;
	}


	@Override
	public int getDataObjectKeyIndex(K dataObjectKey) {
		V dataObject = map.get(dataObjectKey);

		if(dataObject != null) {
			return getDataObjectIndex(map.get(dataObjectKey));
		} else {
			return -1;
		}
	}


	@Override
	public boolean hasDataObject(V dataObject) {
		// Checks by identifier, so a different object with the same key counts as present.
		return map.containsKey(dataObject.getIdentifier());
	}


	@Override
	public boolean hasDataObjectKey(K dataObjectKey) {
		return map.containsKey(dataObjectKey);
	}


	@Override
	public Iterator<V> iterator() {

		// Iterates over a copy, so changes made to the sorter during the loop don't affect it.
		List<V> listCopy = new ArrayList<V>(sortedList.size());

		for(V v : sortedList) {
			listCopy.add(v);
		}

		return listCopy.iterator();
	}


	/**
	 * isProcessing is true only while the listeners run.
	 */
	private void onDelete(int index, V oldValue) {

		isProcessing = true;

		for(DataManagerListener listener : dataManagerListeners) {
			listener.onDataManagerDelete(this, index, oldValue);
		}

		Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(oldValue.getIdentifier());
		if(listeners != null) {
			for(@SuppressWarnings("rawtypes") DataManagerListener listener : listeners) {
				listener.onDataManagerDelete(this, index, oldValue);
			}
		}

		isProcessing = false;
	}


	/**
	 * Same dispatch order and flag handling as onDelete.
	 */
	private void onInsert(int index, V newValue) {

		isProcessing = true;

		for(DataManagerListener listener : dataManagerListeners) {
			listener.onDataManagerInsert(this, index, newValue);
		}

		Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
		if(listeners != null) {
			for(@SuppressWarnings("rawtypes") DataManagerListener listener : listeners) {
				listener.onDataManagerInsert(this, index, newValue);
			}
		}

		isProcessing = false;
	}


	private void onUpdate(int index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {

		isProcessing = true;

		for(DataManagerListener listener : dataManagerListeners) {
			listener.onDataManagerUpdate(this, index, getDataType(), sourceDataObject, oldObject, newObject);
		}

		Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(sourceDataObject.getIdentifier());
		if(listeners != null) {
			for(@SuppressWarnings("rawtypes") DataManagerListener listener : listeners) {
				listener.onDataManagerUpdate(this, index, getDataType(), sourceDataObject, oldObject, newObject);
			}
		}

		isProcessing = false;
	}


	private void removeDataObject(V dataObject, boolean fireDeleteEvent) {
		removeDataObjectKey(dataObject.getIdentifier(), fireDeleteEvent);
	}


	private void removeDataObjectKey(K dataObjectKey, boolean fireDeleteEvent) {

		// An unknown key changes nothing and fires no event.
		V dataObject = map.get(dataObjectKey);

		if(dataObject != null) {
			map.remove(dataObjectKey);

			// Searched by equality: an updated object may no longer sit where the comparator expects.
			int index = sortedList.indexOf(dataObject);
			// The reported index is where the object sat before it was removed.
			sortedList.remove(index);

			if(fireDeleteEvent) {
				onDelete(index, dataObject);
			}
		}
	}


	/**
	 * Resorts the existing objects in place when a comparator is given and then sends an update
	 * event for every index, as positions may all have moved.
	 */
	public void setComparator(Comparator<V> comparator) {
		this.comparator = comparator;
		if(this.comparator != null) {
			// With a null comparator the current order is kept and later additions are appended.
			Collections.sort(this.sortedList, this.comparator);
		}
		updateAll();
	}


	/**
	 * A null source or the same source again is ignored. A new source replaces all content, firing
	 * a delete per old object and an insert per new object, before its listener is added.
	 */
	public void setDataManagerSource(ListableDataManager<K, V> dataManagerSource){

		if(dataManagerSource != null && this.dataManagerSource != dataManagerSource){

			if(this.dataManagerSource != null) {
				this.dataManagerSource.removeDataManagerListener(dmSourceListener);
			}

			// Removing from the end means no other element shifts, so each delete event's index is
			// the last position at that moment.
			while(!this.sortedList.isEmpty()) {
				removeDataObject(this.sortedList.get(this.sortedList.size() - 1), true);
			}
			this.sortedList.clear();
			this.map.clear();

			this.dataManagerSource = dataManagerSource;

			if(this.dataManagerSource != null) {
				// Each source object goes to its sorted place and fires one insert.
				for(V v : this.dataManagerSource) {
					addDataObject(v, true);
				}
			}

			dataManagerSource.addDataManagerListener(dmSourceListener);
		}
	}


	/**
	 * Sends an update with null old and new values for each index in turn, so listeners refresh
	 * every position after a resort.
	 */
	private void updateAll() {
		V v;
		int size = sortedList.size();

		for(int i = 0; i < size; i++) {
			v = sortedList.get(i);
			isProcessing = true;

			for(DataManagerListener listener : dataManagerListeners) {
				listener.onDataManagerUpdate(this, i, getDataType(), v, null, null);
			}

			Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(v.getIdentifier());
			if(listeners != null) {
				for(@SuppressWarnings("rawtypes") DataManagerListener listener : listeners) {
					listener.onDataManagerUpdate(this, i, getDataType(), v, null, null);
				}
			}

			isProcessing = false;
		}
	}

}
