package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.threadpolicy.ThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Iterator;

/**
 * Keyed collection of data objects that reports changes to global and per-key listeners and can
 * enforce a thread owner policy on access.
 */
public interface GarnelioDataManager<K, V extends GarnelioDataObject<K>>
        extends Iterable<V> {

    public int getDataObjectCount();

    public Object getParent();

    /**
     * Return true if the collection have a circular limit.
     *
     * @return true if a maximum size is defined, false otherwise.
     */
    public boolean isCyclic();

    /**
     * Get the maximum limit of the circular collection.
     *
     * @return maximum data count defined by user.
     */
    public int getCyclicLimit();

    public V getDataObject(K dataObjectKey);

    public boolean hasDataObject(V dataObject);

    public boolean hasDataObjectKey(K dataObjectKey);

    @Override
    public Iterator<V> iterator();

    public GarnelioDataType getDataType();

    /**
     * Returns true while change events are being dispatched.
     */
    public boolean isProcessing();

    /**
     * @return true if delete operations are processed as a batch, false otherwise.
     */
    public boolean isDeleteRemoveBatch();

    public ThreadOwnerPolicy getThreadOwnerPolicy();

    /**
     * Sets the thread owner policy.
     */
    public GarnelioDataManager<K, V> setThreadOwnerPolicy(ThreadOwnerPolicy policy);

    /**
     * Passing no keys registers the listener for every object. Passing keys restricts it to the
     * objects with those identifiers.
     */
    public void addDataManagerListener(DataManagerListener listener, K... keys);

    public void addDataManagerListener(DataManagerListener listener, Iterable<K> keys);

    /**
     * Passing no keys removes every registration of the listener, both global and per key.
     */
    public void removeDataManagerListener(DataManagerListener listener, K... keys);

    public void removeDataManagerListener(DataManagerListener listener, Iterable<K> keys);

    public void addDataManagerBatchListener(DataManagerBatchListener listener);

    public void removeDataManagerBatchListener(DataManagerBatchListener listener);

}
