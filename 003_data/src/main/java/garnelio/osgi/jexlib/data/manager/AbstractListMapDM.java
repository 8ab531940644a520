/*
 * Implements a listable data manager whose objects live in an IdentityListMap built by the
 * container factory in the parameters, with each read delegated to that map after a thread owner
 * check. The constructor registers an inner listener on the map. Each insert, update or delete the
 * map reports is passed first to the global DataManagerListeners, then to those registered for the
 * affected object's identifier, and isProcessing is true while these callbacks run. Listener
 * registration keeps the two groups apart: adding a listener for all keys strips it from every key
 * set, and key sets left empty after a removal are dropped. Iteration goes through a read-only
 * wrapper that rechecks the thread owner on each step.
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

/**
 * Abstract data manager backed by an IdentityListMap.
 * <p>Changes of the underlying list map are forwarded to the registered DataManagerListeners,
 * either global ones or ones registered for specific keys.
 */
public abstract class AbstractListMapDM<K, V extends GarnelioDataObject<K>> extends AbstractGarnelioDataManager<K, V> implements ListableDataManager<K, V> {

    /**
     * Forwards the IdentityListMap events to the data manager listeners
     */
    private class LocalIdentityListMapListener implements IdentityListMapListener<V> {

        /**
         * Forward deletion to all global listeners, then to the listeners of the deleted key.
         */
        public void onDelete(final int index, final V oldValue) {
            // isProcessing is true while listeners run, so a listener that queries this manager
            // sees the change as in progress; the reset to false is skipped if a listener throws.
            isProcessing = true;
            for (final DataManagerListener listener : dataManagerListeners) {
                listener.onDataManagerDelete(AbstractListMapDM.this, index, oldValue);
            }
            // Key specific listeners are looked up by the deleted object's identifier; a key with
            // no registered set yields null and is skipped.
            final Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(oldValue.getIdentifier());
            if (listeners != null) {
                for (final DataManagerListener listener : listeners) {
                    listener.onDataManagerDelete(AbstractListMapDM.this, index, oldValue);
                }
            }
            isProcessing = false;
        }

        public void onInsert(final int index, final V newValue) {
            isProcessing = true;
            for (final DataManagerListener listener : dataManagerListeners) {
                listener.onDataManagerInsert(AbstractListMapDM.this, index, newValue);
            }
            // Inserts use the same order: global listeners first, then those of the new object's
            // identifier.
            final Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
            if (listeners != null) {
                for (final DataManagerListener listener : listeners) {
                    listener.onDataManagerInsert(AbstractListMapDM.this, index, newValue);
                }
            }
            isProcessing = false;
        }

        public void onUpdate(final int index, final V oldValue, final V newValue) {
            isProcessing = true;
            for (final DataManagerListener listener : dataManagerListeners) {
                // The arguments are the new value as the changed object, then the old value and
                // the new value again, and the data type is fetched anew for each listener call.
                listener.onDataManagerUpdate(AbstractListMapDM.this, index, getDataType(), newValue, oldValue, newValue);
            }
            // Key specific listeners are found through the new value's identifier; if an update
            // changed the identifier, listeners of the old identifier are not notified.
            final Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(newValue.getIdentifier());
            if (listeners != null) {
                for (final DataManagerListener listener : listeners) {
                    listener.onDataManagerUpdate(AbstractListMapDM.this, index, getDataType(), newValue, oldValue, newValue);
                }
            }
            isProcessing = false;
        }
    }

    /**
     * Wraps the map's iterator so that each step is thread-checked and no element can be removed
     * through it.
     */
    private class UnmodifiableIterator implements Iterator<V> {
        private final Iterator<V> iterator;

        public UnmodifiableIterator() {
            iterator = dataObjectlistMap.iterator();
        }


        /**
         * @return true if there is some data to return in iteration
         */
        public boolean hasNext() {
            // The policy is checked again on every step against the current thread, not only when
            // the iterator is created.
            checkThreadOwnerPolicy();
            return iterator.hasNext();
        }

        /**
         * @return next data
         */
        public V next() {
            checkThreadOwnerPolicy();
            return iterator.next();
        }

        /**
         * read-only iterator, always throws
         */
        public void remove() {
            throw new UnsupportedOperationException("You are not allowed to modify iterator on AbstractDataManager");
        }

    }

    /**
     * Created once from the container factory and never replaced; every read and every change
     * event comes from it.
     */
    protected final IdentityListMap<K, V> dataObjectlistMap;
    protected final Set<DataManagerListener> dataManagerListeners = new CopyOnWriteArraySet<DataManagerListener>();
    /**
     * Maps an identifier to the listeners registered for that key only; addDataManagerListener
     * keeps listeners of dataManagerListeners out of these sets.
     */
    protected Map<K, Set<DataManagerListener>> dataSpecificManagerListeners = new HashMap<K, Set<DataManagerListener>>();



    /**
     * Default parameters carry the given parent and cycle limit, and a factory that builds a new
     * IdentityListHashMap on each get.
     */
    private static DataManagerParameters createDefaultParameters(final Object parentOwner, final int cycleLimit) {
        final DataManagerParameters dmParameters = new DataManagerParameters();
        dmParameters.setCycleLimit(cycleLimit);
        dmParameters.setParent(parentOwner);
        dmParameters.setContainerFactory(new Retrievable<IdentityListMap>() {
            public IdentityListMap get() {
                return new IdentityListHashMap();
            }
        });

        return dmParameters;
    }

    protected AbstractListMapDM() {
        // No parent and a cycle limit of 0, so the constructor sets no cyclic limit on the map.
        this(null, 0);
    }

    protected AbstractListMapDM(final int cycleLimit) {
        this(null, cycleLimit);
    }

    protected AbstractListMapDM(final Object parentObject) {
        this(parentObject, 0);
    }

    protected AbstractListMapDM(final Object parentObject, final int cycleLimit) {
        this(createDefaultParameters(parentObject, cycleLimit));
    }

    @SuppressWarnings("unchecked")
    protected AbstractListMapDM(final DataManagerParameters<IdentityListMap<K, V>> parameters) {
        super(parameters);
        // The map must exist before the listener is attached and before any event can be
        // forwarded.
        dataObjectlistMap = parameters.getContainerFactory().get();
        // Registering here means every later change of the map, including changes made by
        // subclasses, reaches the data manager listeners.
        dataObjectlistMap.addListMapListener(new LocalIdentityListMapListener());

        // Only a positive limit is applied; the cast requires the factory's map to also implement
        // CircularCollection, otherwise a ClassCastException is thrown here.
        if (parameters.getCycleLimit() > 0) {
            ((CircularCollection) dataObjectlistMap).setCyclicLimit(parameters.getCycleLimit());
        }
    }

    /**
     * @return true if the current DataType is cyclic
     */
    public boolean isCyclic() {
        checkThreadOwnerPolicy();
        // Casts unconditionally, so the container must implement CircularCollection even when no
        // cycle limit was set.
        return ((CircularCollection) dataObjectlistMap).isCyclic();
    }

    public int getCyclicLimit() {
        checkThreadOwnerPolicy();
        return ((CircularCollection) dataObjectlistMap).getCyclicLimit();
    }

    public boolean isDeleteRemoveBatch() {
	checkThreadOwnerPolicy();
	return dataObjectlistMap.isDeleteRemoveBatch();
    }

    /**
     * Without keys the listener is registered for all keys and dropped from the key specific ones.
     * With keys it is registered for those keys only, unless it already listens to all keys.
     */
    public void addDataManagerListener(final DataManagerListener listener, final K... keys) {
        if (listener != null) {
            checkThreadOwnerPolicy();

            // Registering for all keys first strips the listener from every key set, so it is
            // notified once per event rather than twice.
            if (keys.length == 0) {// no key is interpreter as addAll (all, all, all keys)
                for (final Set<DataManagerListener> listeners : dataSpecificManagerListeners.values()) {
                    listeners.remove(listener);
                }
                dataManagerListeners.add(listener);
            } else if (!dataManagerListeners.contains(listener)) { // not in backup broadcast already
                // key specific listener
                for (final K key : keys) {
                    // A listener already registered for all keys is not added per key, since the
                    // global loop already reaches it. Example: adding L for keys k1 and k2 creates
                    // or reuses a set for each key and adds L to both.
                    Set<DataManagerListener> set = dataSpecificManagerListeners.get(key);
                    if (set == null) {
                        set = new CopyOnWriteArraySet<DataManagerListener>();
                    }
                    // Putting the set back is needed only for a new set and leaves an existing
                    // mapping unchanged.
                    dataSpecificManagerListeners.put(key, set);
                    set.add(listener);
                }
            }
        }
    }

    public void removeDataManagerListener(final DataManagerListener listener, final K... keys) {
        if (listener != null) {
            List<K> removeListeners = null;
            // With no keys the listener is removed from the global set and from every key set.
            if (keys.length == 0) {
                dataManagerListeners.remove(listener);
                for (final Map.Entry<K, Set<DataManagerListener>> entry : dataSpecificManagerListeners.entrySet()) {
                    // Keys whose set becomes empty are collected and removed after the loop,
                    // because removing them during the entry iteration would modify the HashMap
                    // being iterated and throw ConcurrentModificationException.
                    if (entry.getValue().remove(listener) && entry.getValue().isEmpty()) {
                        if (removeListeners == null) {
                            removeListeners = new ArrayList<K>();
                        }
                        removeListeners.add(entry.getKey());
                    }
                }

                if (removeListeners != null) {
                    for (final K key : removeListeners) {
                        dataSpecificManagerListeners.remove(key);
                    }
                }

            } else {
                for (final K key : keys) {
                    final Set<DataManagerListener> listeners = dataSpecificManagerListeners.get(key);
                    // Removal for specific keys leaves any global registration of the listener
                    // untouched.
                    if (listeners != null && listeners.remove(listener)) {
                        if (listeners.isEmpty()) {
                            if (removeListeners == null) {
                                removeListeners = new ArrayList<K>();
                            }
                            removeListeners.add(key);
                        }
                    }
                }

                if (removeListeners != null) {
                    for (final K key : removeListeners) {
                        dataSpecificManagerListeners.remove(key);
                    }
                }
            }
        }
    }






    /**
     * {@inheritDoc}
     */
    public int getDataObjectCount() {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.size();
    }

    /**
     * {@inheritDoc}
     */

    public V getDataObject(final K dataObjectKey) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getValue(dataObjectKey);
    }

    /**
     * {@inheritDoc}
     */

    public V getDataObjectAt(final int index) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getValueAt(index);
    }


    /**
     * {@inheritDoc}
     */

    public K getDataObjectKeyAt(final int index) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getKeyAt(index);
    }


    /**
     * {@inheritDoc}
     */
    public int getDataObjectIndex(final V dataObject) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getValueIndex(dataObject);
    }

    /**
     * {@inheritDoc}
     */

    public int getDataObjectKeyIndex(final K dataObjectKey) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.getKeyIndex(dataObjectKey);
    }


    /**
     * {@inheritDoc}
     */
    public boolean hasDataObject(final V dataObject) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.containsValue(dataObject);
    }


    /**
     * {@inheritDoc}
     */
    public boolean hasDataObjectKey(final K dataObjectKey) {
        checkThreadOwnerPolicy();
        return dataObjectlistMap.containsKey(dataObjectKey);
    }



    /**
     * {@inheritDoc}
     * For now iterator is read-only
     */

    public Iterator<V> iterator() {
        checkThreadOwnerPolicy();
        // Each call returns a new read-only wrapper over a fresh iterator of the map.
        return new UnmodifiableIterator();
    }
}
