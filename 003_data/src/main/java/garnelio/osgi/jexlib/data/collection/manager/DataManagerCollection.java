/*
 * Presents any non-null Collection as a ListableDataManager that can only be read. Lookups by key,
 * index or position scan the collection in its iteration order, comparing identifiers or using
 * equals, so each lookup takes time proportional to the collection's size. Indices stay stable
 * only if that order does. Listener and batch listener registration are accepted and ignored,
 * because nothing here produces change events. The view is never cyclic or processing and has no
 * parent, and any thread owner policy access throws. The data type is whatever setDataType last
 * stored, and null until then.
 */
package garnelio.osgi.jexlib.data.collection.manager;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.threadpolicy.ThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only ListableDataManager view over a plain Collection.
 */
public class DataManagerCollection<K, V extends GarnelioDataObject<K>> implements ListableDataManager<K, V> {
    private final Collection<V> collection;
    private GarnelioDataType garnelioDataType;

    public DataManagerCollection(final Collection<V> aCollection) {
        collection = aCollection;
        // A null collection is rejected at construction, so the later scans need no null check.
        if (collection == null) {
            throw new NullPointerException("Collection object can not be null");
        }
    }

    public void setDataType(final GarnelioDataType anGarnelioDataType) {
        garnelioDataType = anGarnelioDataType;
    }

    public void addDataManagerListener(final DataManagerListener aListener, final K... keys) {
        // Does nothing, there is none manager to notify
    }

    @Override
    public int getCyclicLimit() {
        // Reports no cyclic limit, consistent with isCyclic always returning false.
        return 0;
    }

    public V getDataObject(K dataObjectKey) {
        for (final V data : collection) {
            // Returns the first object whose identifier equals the key, or null if none does; an
            // element with a null identifier makes this comparison throw.
            if (data.getIdentifier().equals(dataObjectKey)) {
                return data;
            }
        }
        return null;
    }

    public V getDataObjectAt(final int index) {
        int currentIndex = 0;
        for (final V data : collection) {
            // The post-increment compares the position before counting the current element, so
            // index 0 matches the first element; a negative or too-large index falls through to
            // null. Example: for [a, b, c] and index 2, a and b are skipped and c is returned.
            if (currentIndex++ == index) {
                return data;
            }
        }
        return null;
    }

    public int getDataObjectCount() {
        return collection.size();
    }

    public int getDataObjectIndex(final V dataObject) {
        int currentIndex = 0;
        for (final V data : collection) {
            // Matches with the data object's own equals rather than by identifier; -1 means not
            // found.
            if (data.equals(dataObject)) {
                return currentIndex;
            }
            ++currentIndex;
        }
        return -1;
    }

    /**
     * Key lookup by position, following the collection iteration order.
     * @param index the index
     * @return data object key, or null if there is no data object at that index
     */
    public K getDataObjectKeyAt(final int index) {
        final V returnedObject = getDataObjectAt(index);
        // Null here means there is no element at that position, so no key is read.
        if (returnedObject != null) {
            return returnedObject.getIdentifier();
        }
        return null;
    }

    public int getDataObjectKeyIndex(final K dataObjectKey) {
        int currentIndex = 0;
        for (final V data : collection) {
            if (data.getIdentifier().equals(dataObjectKey)) {
                return currentIndex;
            }
            ++currentIndex;
        }
        return -1;
    }

    public GarnelioDataType getDataType() {
        return garnelioDataType;
    }

    public Object getParent() {
        return null;
    }

    public boolean hasDataObject(final V dataObject) {
        // Delegates to the collection's contains, which matches by equals rather than by
        // identifier.
        return collection.contains(dataObject);
    }

    public boolean hasDataObjectKey(final K dataObjectKey) {
        // Reuses the linear key scan, so a key counts as present exactly when its index is not -1.
        return getDataObjectKeyIndex(dataObjectKey) != -1;
    }

    @Override
    public boolean isCyclic() {
        return false;
    }

    public boolean isProcessing() {
        return false;
    }

    public Iterator<V> iterator() {
        // The wrapped collection's own iterator is returned, so whether its remove works depends
        // on that collection.
        return collection.iterator();
    }

    public void removeDataManagerListener(final DataManagerListener aListener, final K... keys) {
        // Does nothing, there is none manager to notify
    }

    @Override
    public ThreadOwnerPolicy getThreadOwnerPolicy() {
        // Throws instead of returning null, so any caller needing a policy fails at once on this
        // view.
        throw new RuntimeException("Thread Owner Policy is not available on a DataManagerCollection");
    }

    @Override
    public void setThreadOwnerPolicy(final ThreadOwnerPolicy threadOwnerPolicy) {
        throw new RuntimeException("Thread Owner Policy is not available on a DataManagerCollection");
    }

    @Override
    public void addDataManagerBatchListener(DataManagerBatchListener listener) {
		// Batch listeners are not supported on a plain collection
    }

    @Override
    public void removeDataManagerBatchListener(DataManagerBatchListener listener) {
		// Batch listeners are not supported on a plain collection
    }

    @Override
    public boolean isDeleteRemoveBatch() {
	return false;
    }
}
