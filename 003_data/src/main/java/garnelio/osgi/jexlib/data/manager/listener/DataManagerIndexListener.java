package garnelio.osgi.jexlib.data.manager.listener;

import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manage a map of Index with all elements that are at this index.
 * 
 * @param <I> 
 * @param <K>
 * @param <V>
 */
public abstract class DataManagerIndexListener<I,K,V extends GarnelioDataObject<K>> implements DataManagerListener<ListableDataManager<K,GarnelioDataObject<K>>,V>{
	
	/**
	 * Maps each index key to its objects. Only the listener changes these sets, while getIndexSet
	 * returns them live.
	 */
	private final Map<I,Set<V>> indexObjectMap;
	/**
	 * Reverse map from object identifier to its current index key, used to find the old set on
	 * delete or update.
	 */
	private final HashMap<K,I> objectIndexMap;
	private final boolean keepInsertionOrder;
	
	
	public DataManagerIndexListener(){
		this(false);
	}
	
	public DataManagerIndexListener(Map<I,Set<V>> indexObjectMap,boolean keepInsertionOrder){
		this.keepInsertionOrder = keepInsertionOrder;
		this.indexObjectMap = indexObjectMap;
		this.objectIndexMap = new HashMap<K, I>();
	}
	
	public DataManagerIndexListener(boolean keepInsertionOrder){
		this(new HashMap<I, Set<V>>(), keepInsertionOrder);
	}
	
	/**
	 * Return the index key of the given data object.
	 * @param dataObject
	 * @return the index key of the data object
	 */
	protected abstract I getIndexMatcher(V dataObject);

	/**
	 * Return true if the data object should be considered to be managed by this listener.
	 * 
	 */
	protected abstract boolean isVisible(V dataObject);
	
	/**
	 * Return the DataSet linked to a specific Index.
	 * 
	 * @param indexMatcher the index key
	 * @return the data set linked to a specific index, or a new empty set if there is none.
	 */
	public Set<V> getIndexSet(I indexMatcher){
		Set<V> indexSet = this.indexObjectMap.get(indexMatcher);
		if(indexSet == null){
			// A fresh empty set is returned and not stored, so adding to it does not change the
			// index.
			return new LinkedHashSet<V>();
		}
		return indexSet;
	}

	/**
	 * Return all index keys currently in use.
	 * 
	 * @return an unmodifiable view of the index keys.
	 */
	public Set<I> getIndexEntrySet(){
		return Collections.unmodifiableSet(this.indexObjectMap.keySet());
	}

	private final void addOrUpdateIndexKey(V dataObject){
				
		I indexKey = this.getIndexMatcher(dataObject);
		
		Set<V> indexSet = this.indexObjectMap.get(indexKey);
		
		if(indexSet == null){// add new index
			if(this.keepInsertionOrder){
				indexSet = new LinkedHashSet<V>();
			}else{
				indexSet = new HashSet<V>();
			}
			this.indexObjectMap.put(indexKey, indexSet);
		}

		// add data to index
		if(!indexSet.add(dataObject) && !this.keepInsertionOrder){// force reinsertion
			indexSet.remove(dataObject);
			indexSet.add(dataObject);
		}
		
		this.objectIndexMap.put(dataObject.getIdentifier(), indexKey);

	}
	
	private final void removeIndexKey(V dataObject){
		
		K identifier = dataObject.getIdentifier();
		
		// Unknown identifiers are ignored.
		if(this.objectIndexMap.containsKey(identifier)){
			I removeIndexKey = this.objectIndexMap.remove(identifier);
			Set<V> dataObjectSet = this.indexObjectMap.get(removeIndexKey);
			dataObjectSet.remove(dataObject);
			// Empty sets are removed, so getIndexEntrySet lists only keys that have objects.
			if(dataObjectSet.size() == 0){
				this.indexObjectMap.remove(removeIndexKey);
			}
		}
		
	}
	
	@Override
	public final void onDataManagerInsert(ListableDataManager<K,GarnelioDataObject<K>> source,Integer index, V newDataObject) {
		// Invisible objects are never indexed on insert.
		if(this.isVisible(newDataObject)){
			this.addOrUpdateIndexKey(newDataObject);
		}
	}

	@Override
	public final void onDataManagerDelete(ListableDataManager<K,GarnelioDataObject<K>> source,Integer index, V oldDataObject) {
		if(this.objectIndexMap.containsKey(oldDataObject.getIdentifier())){
			I indexKey = this.objectIndexMap.remove(oldDataObject.getIdentifier());
			Set<V> indexSet = this.indexObjectMap.get(indexKey);
			indexSet.remove(oldDataObject);
			if(indexSet.size() == 0){
				this.indexObjectMap.remove(indexKey);
			}
		}
	}

	@Override
	public final void onDataManagerUpdate(ListableDataManager<K,GarnelioDataObject<K>> source,Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {

		boolean isVisible = this.isVisible(sourceDataObject);
		
		// The object leaves its old set when its key changes or it stops being visible. For
		// example, key A changing to B removes it from A before it is added to B.
		if(this.objectIndexMap.containsKey(sourceDataObject.getIdentifier())){
			I previousIndexKey = this.objectIndexMap.get(sourceDataObject.getIdentifier());
			I newIndexKey = this.getIndexMatcher(sourceDataObject);
			
			if(	(previousIndexKey == null && newIndexKey != null) ||
				((previousIndexKey != null) && (!previousIndexKey.equals(newIndexKey))) || !isVisible){
				
				this.removeIndexKey(sourceDataObject);
			}
		}
		
		// Visible objects are re-added even when the key is unchanged, to refresh the stored
		// instance.
		if(isVisible){
			this.addOrUpdateIndexKey(sourceDataObject);
		}
	}
	
}
