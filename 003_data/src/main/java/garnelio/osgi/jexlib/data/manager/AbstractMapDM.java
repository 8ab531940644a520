package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.core.action.Retrievable;
import garnelio.osgi.jexlib.data.collection.CircularCollection;
import garnelio.osgi.jexlib.data.collection.IdentityHashMap;
import garnelio.osgi.jexlib.data.collection.IdentityMap;
import garnelio.osgi.jexlib.data.collection.IdentityMapListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.MappableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 
 * Data manager backed by an identity map
 *
 * @param <K> DataKey class
 * @param <V> DataObject Class
 */
public abstract class AbstractMapDM <K, V extends GarnelioDataObject<K>> extends AbstractGarnelioDataManager<K, V> implements MappableDataManager<K, V>{
	
	/**
	 * The following set contains DataManagerListeners listening to every DataMap instance modification
	 * A listener lands here when it is added with no key
	 * 
	 * If you whether add value to this set or remove value from this set use addDataManagerListener and removeDataManagerListener method
	 */
	protected final Set<DataManagerListener> dataManagerListeners = new CopyOnWriteArraySet<>();
	
	/**
	 * Listeners registered for particular keys. A key's set is removed once it becomes empty, so a
	 * key never maps to an empty set after a removal.
	 */
	protected Map<K,Set<DataManagerListener>> dataSpecificManagerListeners = new HashMap<>();
	
    /**
     * The map holding the managed data objects, indexed by their identifier
     */
	protected final IdentityMap<K, V> dataObjectMap; 
	
	/**
	 * Re-dispatches the data object map events to the registered listeners
	 */
	private class LocalIdentityMapListener implements IdentityMapListener<V>{

		@Override
		public void onDelete(V oldValue) {
			// isProcessing stays true while listeners run. Listeners for every key are notified
			// before those registered for this object's identifier.
			isProcessing=true;
			for (DataManagerListener listener : dataManagerListeners)
				listener.onDataManagerDelete(AbstractMapDM.this, null, oldValue);
			Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(oldValue.getIdentifier());
			if (listeners!=null)
				for (DataManagerListener listener : listeners)
					listener.onDataManagerDelete(AbstractMapDM.this, null, oldValue);
			isProcessing=false;
		}

		@Override
		public void onInsert(V newValue) {
			isProcessing=true;
			for (DataManagerListener listener : dataManagerListeners)
				listener.onDataManagerInsert(AbstractMapDM.this, null, newValue);
			Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
			if (listeners!=null)
				for (DataManagerListener listener : listeners)
					listener.onDataManagerInsert(AbstractMapDM.this, null, newValue);
			isProcessing=false;
		}

		@Override
		public void onUpdate(V oldValue, V newValue) {
			isProcessing=true;
			for (DataManagerListener listener : dataManagerListeners)
				listener.onDataManagerUpdate(AbstractMapDM.this, null, getDataType(), newValue, oldValue, newValue);
			Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
			if (listeners!=null)
				for (DataManagerListener listener : listeners)
					listener.onDataManagerUpdate(AbstractMapDM.this, null, getDataType(), newValue, oldValue, newValue);
			isProcessing=false;
		}
	}
	
	private static DataManagerParameters  createDefaultParameters
	    (Object parentOwner, int cycleLimit){
		DataManagerParameters dmParameters = new DataManagerParameters();
		dmParameters.setCycleLimit(cycleLimit);
		dmParameters.setParent(parentOwner);
		//By default, we provide an hashMap Implementation
		dmParameters.setContainerFactory(new Retrievable<IdentityMap>() {
			@SuppressWarnings("unchecked")
			@Override
			public IdentityMap get() {
				// The default container is a new IdentityHashMap for each manager.
				return new IdentityHashMap<>();
			}
		});
		return dmParameters;
	}

	/**
	 * Create a default data object manager
	 */
	protected AbstractMapDM( ) {
		// A null parent and a limit of 0 mean no cycle limit is set, since only a positive limit
		// is applied.
		this(null, 0);
	}
	
	/**
	 * Create a default data object manager
	 * @param cycleLimit the cycle limit of the data object map
	 */
	protected AbstractMapDM(int cycleLimit ) {
		this(null, cycleLimit);
	}
	
	/**
	 * Create a default data object manager
	 * @param parentObject the parent owner of this data Object map
	 */
	protected AbstractMapDM(Object parentObject ) {
		this(parentObject, 0);
	}
	
	/**
	 * Create a default data object manager
	 * @param parentObject the parent owner of this data Object map
	 * @param cycleLimit the cycle limit of the data object map
	 */
	protected AbstractMapDM(Object parentObject, int cycleLimit) {
		this(createDefaultParameters(parentObject, cycleLimit));
	}
	
	/**
	 * Creates a new abstract data manager using the given parameter
	 * You need to use addDataManagerListener and removeDataManager listener to rule the actions on DataManagerListener 
	 * @param parameters the data manager parameters
	 */
	@SuppressWarnings("unchecked")
    protected AbstractMapDM(DataManagerParameters<IdentityMap<K, V>> parameters) {
		// The superclass is built first; the map then comes from the parameters' container
		// factory. A cycle limit is applied only when it is above zero, and applying it needs the
		// container to implement CircularCollection.
		super(parameters);
		//Here, we initialize the data object map
		dataObjectMap = parameters.getContainerFactory().get();
		//we add the event re-dispatcher
		dataObjectMap.addMapListener(new LocalIdentityMapListener());
		//Now, if we specified a cycle limit,
		if(parameters.getCycleLimit() > 0)
		   ((CircularCollection)dataObjectMap).setCyclicLimit(parameters.getCycleLimit());
			

	}

	@Override
	public boolean isCyclic() {
		checkThreadOwnerPolicy();
		// The cast throws ClassCastException if the container factory built a map that is not a
		// CircularCollection.
		return ((CircularCollection)dataObjectMap).isCyclic();
	}

	@Override
	public int getCyclicLimit() {
		checkThreadOwnerPolicy();
		return ((CircularCollection)dataObjectMap).getCyclicLimit();
	}

	@Override
	public boolean isDeleteRemoveBatch() {
		checkThreadOwnerPolicy();
		return dataObjectMap.isDeleteRemoveBatch();
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void addDataManagerListener(DataManagerListener listener, K... keys) {
		if (listener !=null){
			checkThreadOwnerPolicy();
			//If no keys added, we just add the value to dataObject manager
			if(keys.length ==0 ){
				//We remove it from specific listeners
				for (Set<DataManagerListener> listeners : dataSpecificManagerListeners.values()) listeners.remove(listener);
				// The listener is purged from the per-key sets before it is added globally, so it
				// receives each event once. While it is global, calls with keys leave it
				// untouched.
				dataManagerListeners.add(listener);
			}else if(!dataManagerListeners.contains(listener) ){
				//otherwise, we add it to the specific key
				for (K key : keys){
					Set<DataManagerListener> set = dataSpecificManagerListeners.get(key);
					// A key's set is created on first use. The put re-stores the same set when one
					// already exists.
					if(set==null) set = new CopyOnWriteArraySet<>();
					dataSpecificManagerListeners.put(key,set);
					set.add(listener);
				}
			}
		}
		
	}

	@Override
	public void removeDataManagerListener(DataManagerListener listener,	K... keys) {
		if (listener !=null){
			List<K> removeListeners =null;
			if(keys.length==0){
				// With no keys, the listener is dropped from the global set and from every per-key
				// set.
				dataManagerListeners.remove(listener);
				//We check if it exists in specific listeners
				for (Map.Entry<K,Set<DataManagerListener>> entry : dataSpecificManagerListeners.entrySet()){
					// remove returns true only if the listener was present. Emptied keys are
					// collected and deleted after the loop, because removing from the HashMap
					// while iterating its entrySet would throw ConcurrentModificationException.
					if(entry.getValue().remove(listener) && entry.getValue().isEmpty()){
						if(removeListeners==null) removeListeners = new ArrayList<>();
						removeListeners.add(entry.getKey());
					}
				}
				//If listeners key to be removed,
				if (removeListeners !=null){
					for (K key : removeListeners) dataSpecificManagerListeners.remove(key);
				}
		    }
			else {
				//we iterate on keys
				for (K key : keys){
					Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(key);
					// Unknown keys and listeners not registered for a key are ignored.
					if(listeners !=null && listeners.remove(listener) && listeners.isEmpty()){
						if(removeListeners==null) removeListeners = new ArrayList<>();
						removeListeners.add(key);
					}
				}
				//If listeners key to be removed, 
				if (removeListeners !=null){
					for (K key : removeListeners) dataSpecificManagerListeners.remove(key);
				}
			}
		}
		
	}

	@Override
	public int getDataObjectCount() {
		checkThreadOwnerPolicy();
		return dataObjectMap.size();
	}

	@Override
	public V getDataObject(K dataObjectKey) {
		checkThreadOwnerPolicy();
		return dataObjectMap.getValue(dataObjectKey);
	}

	@Override
	public boolean hasDataObject(V dataObject) {
		checkThreadOwnerPolicy();
		return dataObjectMap.containsValue(dataObject);
	}

	@Override
	public boolean hasDataObjectKey(K dataObjectKey) {
		checkThreadOwnerPolicy();
		return dataObjectMap.containsKey(dataObjectKey);
	}
	
	/**
	 * Unmodifiable iterator for data manager
	 *
	 */
	private class UnmodifiableIterator implements Iterator<V>{
		
		private final Iterator<V> iterator;
		
		public UnmodifiableIterator (){
			// The underlying iterator is taken once, when this wrapper is built.
			iterator = dataObjectMap.iterator();
		}

		@Override
		public boolean hasNext() {
			// The thread owner policy is checked on every step, not only when the iterator is
			// created.
			checkThreadOwnerPolicy();
			return iterator.hasNext();
		}

		@Override
		public V next() {
			checkThreadOwnerPolicy();
			return iterator.next();
		}

		@Override
		public void remove() {
			 // Data objects cannot be removed through this iterator.
			 throw new UnsupportedOperationException("You are not allowed to modify iterator on AbstractDataManager");
		}
		
	}
	
	/**
	 * You can't use this method if not child owning thread
	 */
	@Override
	public Iterator<V> iterator() {
		// The returned iterator never supports removal.
		checkThreadOwnerPolicy();
		return new UnmodifiableIterator();
	}

}
