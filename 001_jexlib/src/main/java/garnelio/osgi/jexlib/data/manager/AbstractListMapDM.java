/*
 * Data manager that keeps its objects in an IdentityListMap, addressable both by identifier and by
 * position, and reads through it after a thread-owner check on each access. The container comes
 * from the factory in DataManagerParameters; the convenience constructors supply one producing an
 * IdentityListHashMap. A listener registered on the container relays each insert, delete and
 * update first to global listeners, then to listeners registered for the affected object's
 * identifier, with isProcessing set while relaying. Adding a listener for all keys moves it out of
 * the per-key sets, and removals drop per-key entries whose sets become empty.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.core.action.Retrievable;
import garnelio.osgi.jexlib.data.collection.CircularCollection;
import garnelio.osgi.jexlib.data.collection.IdentityListHashMap;
import garnelio.osgi.jexlib.data.collection.IdentityListMap;
import garnelio.osgi.jexlib.data.collection.IdentityListMapListener;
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

public abstract class AbstractListMapDM<K, V extends GarnelioDataObject<K>> extends AbstractGarnelioDataManager<K, V>
        implements ListableDataManager<K, V> {
    protected final IdentityListMap<K, V> dataObjectlistMap;
    protected final Set<DataManagerListener> dataManagerListeners = new CopyOnWriteArraySet<>();
    /**
     * Maps an identifier to the listeners that want events only for that object; a plain HashMap,
     * unlike the global set.
     */
    protected Map<K, Set<DataManagerListener>> dataSpecificManagerListeners = new HashMap<K, Set<DataManagerListener>>();

    private class LocalIdentityListMapListener implements IdentityListMapListener<V> {
        @Override
        public void onDelete(int index, V oldValue) {
            // Set while relaying so listeners that call isProcessing see true during the
            // notification.
            isProcessing = true;
            for (DataManagerListener listener : dataManagerListeners) {
                listener.onDataManagerDelete(AbstractListMapDM.this, index, oldValue);
            }

            // Per-key listeners are found through the deleted object's own identifier.
            Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(oldValue.getIdentifier());
            if (listeners != null) {
                for (DataManagerListener listener : listeners) {
                    listener.onDataManagerDelete(AbstractListMapDM.this, index, oldValue);
                }
            }
            isProcessing = false;
        }

        @Override
        public void onInsert(int index, V newValue) {
            isProcessing = true;
            for (DataManagerListener listener : dataManagerListeners) {
                listener.onDataManagerInsert(AbstractListMapDM.this, index, newValue);
            }

            Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
            if (listeners != null) {
                for (DataManagerListener listener : listeners) {
                    listener.onDataManagerInsert(AbstractListMapDM.this, index, newValue);
                }
            }
            isProcessing = false;
        }

        @Override
        public void onUpdate(int index, V oldValue, V newValue) {
            isProcessing = true;
            for (DataManagerListener listener : dataManagerListeners) {
                // newValue is passed both as the changed object and as the new value, beside
                // oldValue; per-key listeners are then looked up by newValue's identifier.
                listener.onDataManagerUpdate(AbstractListMapDM.this, index, getDataType(), newValue, oldValue, newValue);
            }

            Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
            if (listeners != null) {
                for (DataManagerListener listener : listeners) {
                    listener.onDataManagerUpdate(AbstractListMapDM.this, index, getDataType(), newValue, oldValue, newValue);
                }
            }
            isProcessing = false;
        }

    }

    /**
     * Wraps the container's iterator; hasNext and next re-run the thread check on every step, and
     * remove always throws, so callers cannot change the container through iteration.
     */
    private class UnmodifiableIterator implements Iterator<V> {
        private final Iterator<V> iterator;

        public UnmodifiableIterator() {
            iterator = dataObjectlistMap.iterator();
        }

        @Override
        public boolean hasNext() {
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
            throw new UnsupportedOperationException("You are not allowed to modify iterator on AbstractDataManager");
        }
    }

    @SuppressWarnings({ "serial", "unchecked", "rawtypes" })
    private static DataManagerParameters createDefaultParameters(Object parentOwner, int cycleLimit) {
        DataManagerParameters dmParameters = new DataManagerParameters<>();
        dmParameters.setCycleLimit(cycleLimit);
        dmParameters.setParent(parentOwner);

        dmParameters.setContainerFactory(new Retrievable<IdentityListMap>() {
            @Override
            public IdentityListMap get() {
                return new IdentityListHashMap<>();
            }
        });

        return dmParameters;
    }

    /**
     * No parent and no cycle limit.
     */
    protected AbstractListMapDM() {
        this((Object) null, 0);
    }

    protected AbstractListMapDM(int cycleLimit) {
        this((Object) null, cycleLimit);
    }

    protected AbstractListMapDM(Object parentObject) {
        this(parentObject, 0);
    }

    protected AbstractListMapDM(Object parentObject, int cycleLimit) {
        this(createDefaultParameters(parentObject, cycleLimit));
    }

    @SuppressWarnings("unchecked")
    protected AbstractListMapDM(DataManagerParameters<IdentityListMap<K, V>> parameters) {
        super(parameters);
        // The container must exist before the relay listener can be attached on the next step.
        this.dataObjectlistMap = parameters.getContainerFactory().get();

        this.dataObjectlistMap.addListMapListener(new LocalIdentityListMapListener());

        // Only positive limits are applied, and the cast requires the container to implement
        // CircularCollection; isCyclic and getCyclicLimit make the same cast on every call.
        if (parameters.getCycleLimit() > 0) {
            ((CircularCollection<K, V>) this.dataObjectlistMap).setCyclicLimit(parameters.getCycleLimit());
        }
    }

    @Override
    public boolean isCyclic() {
        checkThreadOwnerPolicy();
        return ((CircularCollection<?, ?>) dataObjectlistMap).isCyclic();
    }

    @Override
    public int getCyclicLimit() {
        checkThreadOwnerPolicy();
        return ((CircularCollection<?, ?>) dataObjectlistMap).getCyclicLimit();
    }

    @Override
    public boolean isDeleteRemoveBatch() {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.isDeleteRemoveBatch();
    }

    @Override
    public void addDataManagerListener(DataManagerListener listener, K... keys) {
        if (listener != null) {
            checkThreadOwnerPolicy();

            // With no keys the listener becomes global: it is taken out of every per-key set,
            // leaving those sets in the map even if empty, and added to the global set.
            if (keys.length == 0) { //when listening all, remove from specifics
                for (Set<DataManagerListener> listeners : dataSpecificManagerListeners.values()) {
                    listeners.remove(listener);
                }
                dataManagerListeners.add(listener);
                return;
            }

            // A listener already global is not added per key, since global listeners already
            // receive events for every key.
            if (!dataManagerListeners.contains(listener)) {
                Set<DataManagerListener> set;
                for(K key : keys) {
                    set = dataSpecificManagerListeners.get(key);
                    if (set == null) {
                        set = new CopyOnWriteArraySet<>();
                    }
                    dataSpecificManagerListeners.put(key, set);

                    set.add(listener);
                }
            }
        }
    }

    @Override
    public void addDataManagerListener(DataManagerListener listener, Iterable<K> keys) {
        if (listener != null) {
            checkThreadOwnerPolicy();

            Set<DataManagerListener> set;
            for (K key : keys) {
                set = dataSpecificManagerListeners.get(key);
                if (set == null) {
                    set = new CopyOnWriteArraySet<>();
                }
                dataSpecificManagerListeners.put(key, set);
                set.add(listener);
            }
        }
    }

    @Override
    public void removeDataManagerListener(DataManagerListener listener, K... keys) {
        if (listener != null) {
            // Keys whose sets become empty are collected and removed after the loop, because
            // removing from the HashMap while iterating its entrySet would fail.
            List<K> removeListeners = null;

            // With no keys the listener is removed from the global set and from every per-key set.
            if (keys.length == 0) {
                dataManagerListeners.remove(listener);
                for (Map.Entry<K, Set<DataManagerListener>> entry : dataSpecificManagerListeners
                        .entrySet()) {
                    if (entry.getValue().remove(listener)) {
                        if (entry.getValue().isEmpty()) {
                            if (removeListeners == null) {
                                removeListeners = new ArrayList<K>();
                            }
                            removeListeners.add(entry.getKey());
                        }
                    }
                }
                if (removeListeners != null) {
                    for (K key : removeListeners) {
                        dataSpecificManagerListeners.remove(key);
                    }
                }
                return;
            }

            for(K key : keys) {
                Set<DataManagerListener> listeners = dataSpecificManagerListeners
                        .get(key);
                if (listeners != null) {
                    if (listeners.remove(listener)) {
                        if (listeners.isEmpty()) {
                            if (removeListeners == null) {
                                removeListeners = new ArrayList<K>();
                            }
                            removeListeners.add(key);
                        }
                    }
                }
            }

            if (removeListeners != null) {
                for (K key : removeListeners) {
                    dataSpecificManagerListeners.remove(key);
                }
            }
        }
    }

    @Override
    public void removeDataManagerListener(DataManagerListener listener, Iterable<K> keys) {
        if (listener != null) {
            List<K> removeListeners = null;

            for (K key : keys) {
                Set<DataManagerListener> listeners = dataSpecificManagerListeners
                        .get(key);
                if (listeners != null) {
                    if (listeners.remove(listener)) {
                        if (listeners.isEmpty()) {
                            if (removeListeners == null) {
                                removeListeners = new ArrayList<K>();
                            }
                            removeListeners.add(key);
                        }
                    }
                }
            }

            if (removeListeners != null) {
                for (K key : removeListeners) {
                    dataSpecificManagerListeners.remove(key);
                }
            }
        }
    }

    @Override
    public int getDataObjectCount() {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.size();
    }

    @Override
    public V getDataObject(K dataObjectKey) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getValue(dataObjectKey);
    }

    @Override
    public V getDataObjectAt(int index) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getValueAt(index);
    }

    @Override
    public K getDataObjectKeyAt(int index) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getKeyAt(index);
    }

    @Override
    public int getDataObjectIndex(V dataObject) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getValueIndex(dataObject);
    }

    @Override
    public int getDataObjectKeyIndex(K dataObjectKey) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getKeyIndex(dataObjectKey);
    }

    @Override
    public boolean hasDataObject(V dataObject) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.containsValue(dataObject);
    }

    @Override
    public boolean hasDataObjectKey(K dataObjectKey) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.containsKey(dataObjectKey);
    }

    @Override
    public Iterator<V> iterator() {
        checkThreadOwnerPolicy();
        return new UnmodifiableIterator();
    }
}
