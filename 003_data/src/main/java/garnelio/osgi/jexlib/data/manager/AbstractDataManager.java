/*
 * Keeps data objects in an IdentityListHashMap, which gives both key lookup and index positions,
 * and reports changes to registered listeners. The map's insert, update and delete events go to
 * one internal listener, which calls every general listener first and then the listeners filtered
 * on the affected object's identifier. Callers get read-only access by key, index or iterator,
 * while subclasses change the contents through the protected map. The cycle-limit constructors
 * build the manager first and then set the limit on the map. Separate benchmark fields record how
 * long a start/stop interval took.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.collection.IdentityListHashMap;
import garnelio.osgi.jexlib.data.collection.IdentityListMapListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Abstract implementation of an {@link GarnelioDataManager} that uses an {@link IdentityListHashMap} to store the {@link GarnelioDataObject}-s.
 *
 * @param <K>	- data object key type
 * @param <V>	- data object type
 */
public abstract class AbstractDataManager<K, V extends GarnelioDataObject<K>> implements ListableDataManager<K, V> {
	/**
	 * Wraps the map's own iterator, so reading follows the map's order, but removing is refused so
	 * that callers cannot change the contents and skip the listener events.
	 */
	private class UnmodifiableIterator implements Iterator<V> {
		private final Iterator<V> iterator;
		
		public UnmodifiableIterator() {
			this.iterator = dataObjectlistMap.iterator();
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public V next() {
			return iterator.next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("You are not allowed to modify iterator on " + AbstractDataManager.class.getSimpleName());
		}
	}
	
	/**
	 * Registered on the map by the constructor, so each change to the map passes through here
	 * before any manager listener sees it.
	 */
	private class LocalIdentityListMapListener implements IdentityListMapListener<V> {
		@Override
		public void onDelete(int index, V oldValue) {
			// The flag stays true until both listener groups have been called, so isProcessing()
			// tells a listener that it is being called from inside a change.
			isProcessing = true;
			
			for (DataManagerListener l : dataManagerListeners) {
				l.onDataManagerDelete(AbstractDataManager.this, index, oldValue);
			}
			
			// The lookup uses the old value's identifier as the filter key, so listeners
			// registered with that key through addDataManagerListener are called after the general
			// ones.
			Set<DataManagerListener> DataManagerListeners = dataSpecificManagerListeners.get(oldValue.getIdentifier());
			
			if (DataManagerListeners != null) {
				for (DataManagerListener l : DataManagerListeners) {
					l.onDataManagerDelete(AbstractDataManager.this, index, oldValue);	
				}
			}
			
			isProcessing = false;
		}

		@Override
		public void onInsert(int index, V newValue) {
			isProcessing = true;
			
			for (DataManagerListener l : dataManagerListeners) {
				l.onDataManagerInsert(AbstractDataManager.this, index, newValue);
			}
			
			// This local set hides the field of the same name, so the loop below reaches only the
			// listeners filtered on this object's identifier.
			Set<DataManagerListener> dataManagerListeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
			
			if (dataManagerListeners != null) {
				for (DataManagerListener l : dataManagerListeners) {
					l.onDataManagerInsert(AbstractDataManager.this, index, newValue);
				}
			}
			
			isProcessing = false;
		}

		@Override
		public void onUpdate(int index, V oldValue, V newValue) {
			isProcessing = true;
			
			for (DataManagerListener l : dataManagerListeners) {
				// The value from getDataType() is passed on with every update, and the same call
				// is made for general and filtered listeners.
				l.onDataManagerUpdate(AbstractDataManager.this, index, getDataType(), newValue, oldValue, newValue);
			}
			
			Set<DataManagerListener> dataManagerListeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
			
			if (dataManagerListeners != null) {
				for (DataManagerListener l : dataManagerListeners) {
					l.onDataManagerUpdate(AbstractDataManager.this, index, getDataType(), newValue, oldValue, newValue);
				}
			}
			
			isProcessing = false;
		}
	}

	
	protected final IdentityListHashMap<K, V> dataObjectlistMap; 
    protected final CopyOnWriteArraySet<DataManagerBatchListener> dataManagerBatchListeners;
    protected final Set<DataManagerListener> dataManagerListeners;
    /**
     * Maps each filter key to the listeners that want events only for objects with that
     * identifier; each value set is a CopyOnWriteArraySet, so a set can change while it is being
     * looped over.
     */
    protected Map<K, Set<DataManagerListener>> dataSpecificManagerListeners;

    protected final Object parentObject;

    /**
     * Written only by LocalIdentityListMapListener around its notification loops.
     */
    protected boolean isProcessing;

    /**
     * Volatile, so a thread that reads isBenchmarking() sees the latest start or stop.
     */
    protected volatile boolean benchRunning;
    protected long benchLastTime;
    protected int benchDuration;
    
    
	protected AbstractDataManager() {
        this(null);
    }

	/**
	 * Constructs an AbstractDataManager with a limited cycle.
	 */
    protected AbstractDataManager(int dataObjectCycleLimit) {
    	// Delegates with a null parent, so the map exists before the cycle limit is set on it.
    	this(null);
    	
    	dataObjectlistMap.setCyclicLimit(dataObjectCycleLimit);
    }
    
	@Override
	public boolean isCyclic() {
		return dataObjectlistMap.isCyclic();
	}
	
	@Override
	public int getCyclicLimit() {
		return dataObjectlistMap.getCyclicLimit();
	}
	
	@Override
	public boolean isDeleteRemoveBatch() {
		return dataObjectlistMap.isDeleteRemoveBatch();
	}
    
    protected AbstractDataManager(Object parentObject) {
    	dataManagerListeners = new CopyOnWriteArraySet<>();
    	dataSpecificManagerListeners = new HashMap<>();
    	
        dataObjectlistMap = new IdentityListHashMap<>();
        dataObjectlistMap.addListMapListener(new LocalIdentityListMapListener());
        
        dataManagerBatchListeners = new CopyOnWriteArraySet<>();
        this.parentObject = parentObject;

        isProcessing = false;

        benchRunning = false;
        benchLastTime = 0;
        benchDuration = 0;

    }
    
    protected AbstractDataManager(Object parentObject, int dataObjectCycleLimit) {
    	this(parentObject);
    	
    	dataObjectlistMap.setCyclicLimit(dataObjectCycleLimit);
    }
    
    @Override
    public void addDataManagerListener(DataManagerListener listener, K... filters) {
    	if (listener != null) {
    		// With no filters the listener becomes general: it is first taken out of every
    		// filtered set so that it is not called twice for one change. The sets it leaves empty
    		// stay in the map.
    		if (filters.length == 0) {
    			for (Set<DataManagerListener> l : dataSpecificManagerListeners.values()) {
    				l.remove(listener);
    			}
    			
    			dataManagerListeners.add(listener);
    			
    		} else if (!dataManagerListeners.contains(listener)) {
    			for (K filter : filters) {
		    		Set<DataManagerListener> l = dataSpecificManagerListeners.get(filter);
		    		
		    		if (l == null) {
		    			l = new CopyOnWriteArraySet<>();
		    		}
		    		
		    		// Putting the set back is harmless when it already exists and stores it when
		    		// it was just created.
		    		dataSpecificManagerListeners.put(filter, l);
		    		l.add(listener);
    			}
    		}
    	}
    	
    }

    @Override
    public void removeDataManagerListener(DataManagerListener listener, K... filters) {
    	if (listener != null) {
    		List<K> removeListeners = null;
    		
    		// With no filters the listener is removed from the general set and from every filtered
    		// set.
    		if (filters.length == 0) {
    			dataManagerListeners.remove(listener);
	 			 
	 			 for (Map.Entry<K, Set<DataManagerListener>> e : dataSpecificManagerListeners.entrySet()) {
	 				 if (e.getValue().remove(listener)) {
	 					if (e.getValue().isEmpty()) {
	 						if (removeListeners == null) {
	 							removeListeners = new ArrayList<>();
	 						}
	 						
	 						// Keys whose sets this removal emptied are collected and deleted after
	 						// the loop, because removing from the HashMap while looping over its
	 						// entrySet would throw ConcurrentModificationException.
	 						removeListeners.add(e.getKey());
	 					}
	 				 }
	 			 }
    			 
    			if (removeListeners != null) {
    				for (K filter : removeListeners) {
    					dataSpecificManagerListeners.remove(filter);
    				}
    			}
    		} else {
    			Set<DataManagerListener> l;
    			
    			// With filters, only the named sets are touched and the general registration
    			// stays. For example, removing L with filter "a" when L is the only member drops
    			// the "a" entry.
    			for (K filter : filters) {
	    			l = dataSpecificManagerListeners.get(filter);
	    			
	    			if (l != null) {
		    			if (l.remove(listener)) {
		    				if (l.isEmpty()) {
		    					if (removeListeners == null) {
		 							removeListeners = new ArrayList<>();
		 						}
		 						
		 						removeListeners.add(filter);
		    				}
		    			}
	    			}
    			}
    			
    			if (removeListeners != null) {
    				for (K filter : removeListeners) {
    					dataSpecificManagerListeners.remove(filter);
    				}
    			}
    		}
    	}
    }
    
    @Override
    public void addDataManagerBatchListener(DataManagerBatchListener listener) {
    	// A null listener is ignored here, as in the other add and remove methods.
    	if (listener != null) {
    		dataManagerBatchListeners.add(listener);
    	}
    }
    
    @Override
    public void removeDataManagerBatchListener(DataManagerBatchListener listener) {
    	if (listener != null) {
    		dataManagerBatchListeners.remove(listener);
    	}
    }
    
    @Override
    public int getDataObjectCount() {
        return dataObjectlistMap.size();
    }
    
    @Override
    public Object getParent() {
        return parentObject;
    }
        
    @Override
    public V getDataObject(K dataObjectKey) {
        return dataObjectlistMap.getValue(dataObjectKey);
    }
    
    @Override
    public V getDataObjectAt(int index) {
        return dataObjectlistMap.getValueAt(index);
    }
    
    @Override
    public K getDataObjectKeyAt(int index) {
    	return dataObjectlistMap.getKeyAt(index);
    }
    
    @Override
    public int getDataObjectIndex(V dataObject) {
        return dataObjectlistMap.getValueIndex(dataObject);
    }
    
    @Override
    public int getDataObjectKeyIndex(K dataObjectKey) {
    	return dataObjectlistMap.getKeyIndex(dataObjectKey);
    }
    
    @Override
    public boolean hasDataObject(V dataObject) {
    	return dataObjectlistMap.containsValue(dataObject);
    }
    
    @Override
	public boolean hasDataObjectKey(K dataObjectKey) {
		return dataObjectlistMap.containsKey(dataObjectKey);
	}

	@Override
	public Iterator<V> iterator() {
		// Each call gives a new wrapper over a new map iterator, so iterations do not share their
		// position.
		return new UnmodifiableIterator();
	}
    
    @Override
	public boolean isProcessing() {
		return isProcessing;
	}
    
    public boolean isBenchmarking() {
        return benchRunning;
    }

    public void startBenchmark() {
        benchDuration = 0;
        benchRunning = true;
        benchLastTime = System.currentTimeMillis();
    }

    public void stopBenchmark() {
        benchRunning = false;
        // Gives the milliseconds since startBenchmark: a start at 1000 and a stop at 1250 give
        // 250.
        benchDuration = (int)(System.currentTimeMillis() - benchLastTime);
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	
    	int i = 0;
    	// The header holds the class name, Object's toString (class name and hash code) and the
    	// object count, followed by one line per object with its position in iteration order and
    	// its identifier.
    	sb.append("---------------Contents of ").append(AbstractDataManager.class.getSimpleName()).append(':').append(super.toString()).append('#').append(getDataObjectCount()).append("---------------");
    	
    	for (V v : this) {
    		sb.append("\n[").append(i).append("] = ").append((Object) v.getIdentifier());
    		i++;
    	}
    	
    	return sb.toString();
    }
}
