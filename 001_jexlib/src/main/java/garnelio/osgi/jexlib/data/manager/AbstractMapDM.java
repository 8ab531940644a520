/*
 * Keeps data objects in a keyed identity map and turns the map's insert, update and delete
 * callbacks into events for registered manager listeners. The map comes from the container factory
 * in the constructor parameters. An inner listener is attached to it at construction, and it
 * notifies the global listeners first, then those registered under the changed object's key, with
 * isProcessing set while it does. Listeners live in one global set and in per-key sets, and the
 * registration methods move a listener between them and drop per-key sets once they are empty.
 * Reads and iteration check the thread owner policy before touching the map, and the iterator
 * refuses removal.
 */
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

public abstract class AbstractMapDM<K, V extends GarnelioDataObject<K>>
        extends AbstractGarnelioDataManager<K, V>
        implements MappableDataManager<K, V> {

    /**
     * Built by the container factory and watched by LocalIdentityMapListener, so every change made
     * through this map reaches the manager listeners.
     */
    protected final IdentityMap<K, V> dataObjectMap;
    /**
     * A copy-on-write set, so dispatch iterates a snapshot and a listener may add or remove
     * listeners while it is being notified.
     */
    protected final Set<DataManagerListener> dataManagerListeners;
    /**
     * Key to the listeners for that key only. Lookups use the changed object's getIdentifier(), so
     * the keys must match the identifiers the data objects report.
     */
    protected Map<K, Set<DataManagerListener>> dataSpecificManagerListeners;

    /**
     * Bridges map callbacks to manager events. The index argument is always null here because a
     * map has no positions.
     */
    private class LocalIdentityMapListener implements IdentityMapListener<V> {

        @Override
        public void onDelete(V oldValue) {
            // Flags dispatch for the whole notification, covering both the global and the
            // key-specific loops.
            isProcessing = true;
            for (DataManagerListener listener : dataManagerListeners) {
                listener.onDataManagerDelete(AbstractMapDM.this, null, oldValue);
            }
            // Per-key listeners are found by the deleted object's identifier. A key with no
            // registrations is simply skipped.
            Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(oldValue.getIdentifier());
            if (listeners != null) {
                for (DataManagerListener listener : listeners) {
                    listener.onDataManagerDelete(AbstractMapDM.this, null, oldValue);
                }
            }
            isProcessing = false;
        }

        @Override
        public void onInsert(V newValue) {
            isProcessing = true;
            for (DataManagerListener listener : dataManagerListeners) {
                listener.onDataManagerInsert(AbstractMapDM.this, null, newValue);
            }
            Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
            if (listeners != null) {
                for (DataManagerListener listener : listeners) {
                    listener.onDataManagerInsert(AbstractMapDM.this, null, newValue);
                }
            }
            isProcessing = false;
        }

        @Override
        public void onUpdate(V oldValue, V newValue) {
            isProcessing = true;
            for (DataManagerListener listener : dataManagerListeners) {
                // The new value is passed as the source object, and the manager's own
                // getDataType() is passed as the type, together with both old and new values.
                listener.onDataManagerUpdate(AbstractMapDM.this, null, getDataType(), newValue, oldValue, newValue);
            }
            Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
            if (listeners != null) {
                for (DataManagerListener listener : listeners) {
                    listener.onDataManagerUpdate(AbstractMapDM.this, null, getDataType(), newValue, oldValue, newValue);
                }
            }
            isProcessing = false;
        }

    }

    /**
     * Each hasNext and next re-checks the thread owner policy, so an iterator handed to another
     * thread is still held to that policy on every step.
     */
    private class UnmodifiableIterator implements Iterator<V> {

        private final Iterator<V> iterator;

        public UnmodifiableIterator() {
            this.iterator = dataObjectMap.iterator();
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

    /**
     * Defaults used by the convenience constructors. The factory returns a fresh IdentityHashMap
     * on each call, and a cycleLimit of 0 leaves the map without a cyclic limit.
     */
    private static DataManagerParameters createDefaultParameters(Object parentOwner, int cycleLimit) {
        DataManagerParameters dmParameters = new DataManagerParameters();
        dmParameters.setCycleLimit(cycleLimit);
        dmParameters.setParent(parentOwner);
        dmParameters.setContainerFactory(new Retrievable<IdentityMap>() {
            @Override
            public IdentityMap get() {
                return new IdentityHashMap();
            }
        });

        return dmParameters;
    }

    /**
     * No parent and a cycle limit of 0, which means no cyclic limit is set.
     */
    protected AbstractMapDM() {
        this(null, 0);
    }

    protected AbstractMapDM(int cycleLimit) {
        this(null, cycleLimit);
    }

    protected AbstractMapDM(Object parentObject) {
        this(parentObject, 0);
    }

    protected AbstractMapDM(Object parentObject, int cycleLimit) {
        this(createDefaultParameters(parentObject, cycleLimit));
    }

    protected AbstractMapDM(DataManagerParameters<IdentityMap<K, V>> parameters) {
        // The listener sets are created before the map listener is attached, so a callback can
        // never find them missing.
        super(parameters);
        this.dataManagerListeners = new CopyOnWriteArraySet<DataManagerListener>();
        this.dataSpecificManagerListeners = new HashMap<K, Set<DataManagerListener>>();
        this.dataObjectMap = parameters.getContainerFactory().get();
        this.dataObjectMap.addMapListener(new LocalIdentityMapListener());
        // Only a positive limit is applied. The cast means that a map from a custom factory must
        // implement CircularCollection when a limit is given.
        if (parameters.getCycleLimit() > 0) {
            ((CircularCollection) dataObjectMap).setCyclicLimit(parameters.getCycleLimit());
        }
    }

    @Override
    public boolean isCyclic() {
        checkThreadOwnerPolicy();
        // The same cast is made unconditionally, so the factory's map must implement
        // CircularCollection for isCyclic and getCyclicLimit to work.
        return ((CircularCollection) dataObjectMap).isCyclic();
    }

    @Override
    public int getCyclicLimit() {
        checkThreadOwnerPolicy();
        return ((CircularCollection) dataObjectMap).getCyclicLimit();
    }

    @Override
    public boolean isDeleteRemoveBatch() {
        checkThreadOwnerPolicy();
        return dataObjectMap.isDeleteRemoveBatch();
    }

    @Override
    public void addDataManagerListener(DataManagerListener listener, K... keys) {
        if (listener != null) {
            checkThreadOwnerPolicy();

            // With no keys the listener becomes global. It is first taken out of every key set so
            // that it is not notified twice for one change, although emptied key sets stay in the
            // map.
            if (keys.length == 0) {
                for (Set<DataManagerListener> listeners : dataSpecificManagerListeners.values()) {
                    listeners.remove(listener);
                }
                dataManagerListeners.add(listener);
            } else if (!dataManagerListeners.contains(listener)) {
                // processing specific keys
                for (K key : keys) {
                    // The set is created when the key has none yet. Re-putting an existing set is
                    // harmless.
                    Set<DataManagerListener> set = dataSpecificManagerListeners.get(key);
                    if (set == null) {
                        set = new CopyOnWriteArraySet<DataManagerListener>();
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

            for (K key : keys) {
                Set<DataManagerListener> set = dataSpecificManagerListeners.get(key);
                if (set == null) {
                    set = new CopyOnWriteArraySet<DataManagerListener>();
                }
                dataSpecificManagerListeners.put(key, set);
                set.add(listener);
            }
        }
    }

    @Override
    public void removeDataManagerListener(DataManagerListener listener, K... keys) {
        if (listener != null) {
            List<K> removeListeners = null;
            // With no keys the listener is removed everywhere. Keys whose sets become empty are
            // collected first and removed after the loop, because removing from the HashMap during
            // its entrySet iteration would throw ConcurrentModificationException.
            if (keys.length == 0) {
                dataManagerListeners.remove(listener);

                for (Map.Entry<K, Set<DataManagerListener>> entry : dataSpecificManagerListeners.entrySet()) {
                    if (entry.getValue().remove(listener) && entry.getValue().isEmpty()) {
                        if (removeListeners == null) {
                            removeListeners = new ArrayList<K>();
                        }
                        removeListeners.add(entry.getKey());
                    }
                }

                if (removeListeners != null) {
                    for (K key : removeListeners) {
                        dataSpecificManagerListeners.remove(key);
                    }
                }
            } else {
                // processing specific keys
                for (K key : keys) {
                    // With keys, only those key sets are touched and any global registration
                    // stays. A key is dropped only when this removal actually emptied its set.
                    Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(key);
                    if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
                        if (removeListeners == null) {
                            removeListeners = new ArrayList<K>();
                        }
                        removeListeners.add(key);
                    }
                }
                if (removeListeners != null) {
                    for (K key : removeListeners) {
                        dataSpecificManagerListeners.remove(key);
                    }
                }
            }
        }
    }

    @Override
    public void removeDataManagerListener(DataManagerListener listener, Iterable<K> keys) {
        // Same per-key removal as the varargs form with keys, with no global case. An empty
        // Iterable removes nothing.
        if (listener != null) {
            List<K> removeListeners = null;
            for (K key : keys) {
                Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(key);
                if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
                    if (removeListeners == null) {
                        removeListeners = new ArrayList<K>();
                    }
                    removeListeners.add(key);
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
        return dataObjectMap.size();
    }

    @Override
    public V getDataObject(K dataObjectKey) {
        checkThreadOwnerPolicy();
        // Delegates to the identity map's key lookup after the thread check, as do the count and
        // containment queries around it.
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

    @Override
    public Iterator<V> iterator() {
        checkThreadOwnerPolicy();
        // Each call wraps a new iterator over the map, so removal through it always throws.
        return new UnmodifiableIterator();
    }

}
