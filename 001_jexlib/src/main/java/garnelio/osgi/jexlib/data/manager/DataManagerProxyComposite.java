/*
 * Presents several list-style data managers as one indexed sequence, placing each member's objects
 * after those of the members added before it. Three maps cache the layout: composite index to its
 * member's range, range to member position, and object key to composite index. rebuild recomputes
 * all three from the members' current sizes. Each member gets a change listener that rebuilds on
 * insert and delete and forwards each event with the member-local index shifted by the member's
 * start. Each member also gets a batch listener that detaches the change listener for the length
 * of a batch, and lookups by index or key read only the cached maps.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.core.type.mutable.MutableInteger;
import garnelio.osgi.jexlib.core.type.tuple.DoubleTuple;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataManagerProxyComposite<K, V extends GarnelioDataObject<K>>
        extends AbstractListMapDM<K, V> {

    /**
     * Member order defines composite order. Copy-on-write lets rebuild and getRangeStart iterate a
     * snapshot even while members are added.
     */
    private final List<ListableDataManager> compositeProxies;
    /**
     * Total size across members, equal to one past the last composite index after each rebuild or
     * add.
     */
    int dataObjectCount = 0;
    private final Map<DoubleTuple<Integer, Integer>, Integer> rangeDMIndex; // Range -> DataManager index
    /**
     * Every index in a member's range maps to the same range tuple, which is then the key into
     * rangeDMIndex.
     */
    private final Map<Integer, DoubleTuple<Integer, Integer>> objectRangeIndex; // object index -> range
    /**
     * Keys are overwritten in member order, so a key present in two members ends up mapped to the
     * later index.
     */
    private final Map<K, MutableInteger> mapIndex; // object key -> object index
    private final CompositeDMListener dmListener;

    /**
     * Any insert or delete in a member manager recomputes every range. Updates keep both size and
     * order, so no rebuild is needed for them. Each event is then handed on to this composite's
     * listeners at the composite index.
     */
    private class CompositeDMListener
            implements DataManagerListener {

        @Override
        public void onDataManagerInsert(GarnelioDataManager source, Integer index, GarnelioDataObject newDataObject) {
            // Rebuilding before dispatch lets listeners that query the composite see the new
            // layout. The forwarded index is the member's start plus its local index.
            rebuild();
            isProcessing = true;
            for (DataManagerListener listener : getListeners(newDataObject)) {
                listener.onDataManagerInsert(DataManagerProxyComposite.this, getRangeStart(source) + index, newDataObject);
            }
            isProcessing = false;
        }

        @Override
        public void onDataManagerDelete(GarnelioDataManager source, Integer index, GarnelioDataObject oldDataObject) {
            rebuild();
            isProcessing = true;
            for (DataManagerListener listener : getListeners(oldDataObject)) {
                listener.onDataManagerDelete(DataManagerProxyComposite.this, getRangeStart(source) + index, oldDataObject);
            }
            isProcessing = false;
        }

        @Override
        public void onDataManagerUpdate(GarnelioDataManager source, Integer index, GarnelioDataType garnelioDataType, GarnelioDataObject sourceDataObject, Object oldObject, Object newObject) {
            // no rebuild
            isProcessing = true;
            for (DataManagerListener listener : getListeners(sourceDataObject)) {
                listener.onDataManagerUpdate(DataManagerProxyComposite.this, getRangeStart(source) + index, garnelioDataType, sourceDataObject, oldObject, newObject);
            }
            isProcessing = false;
        }

    }

    /**
     * During a batch the member's change listener is detached, so the composite does not rebuild
     * after each element. It is reattached when the batch stops, and the ranges are rebuilt then.
     * Both ends of the batch are handed on to this composite's batch listeners.
     */
    private class CompositeDMBatchListener implements DataManagerBatchListener {

        private final ListableDataManager dataManager;

        public CompositeDMBatchListener(ListableDataManager dataManager) {
            this.dataManager = dataManager;
        }

        @Override
        public void onBatchStart() {
            // Detaching stops a rebuild per element during the batch. After it, the caches can lag
            // behind the members until onBatchStop.
            dataManager.removeDataManagerListener(dmListener);
            for (DataManagerBatchListener listener : dataManagerBatchListeners) {
                listener.onBatchStart();
            }
        }

        @Override
        public void onBatchStop() {
            dataManager.addDataManagerListener(dmListener);
            // One rebuild after reattaching covers all changes made during the batch.
            rebuild();
            for (DataManagerBatchListener listener : dataManagerBatchListeners) {
                listener.onBatchStop();
            }
        }

    }

    public DataManagerProxyComposite() {
        compositeProxies = new CopyOnWriteArrayList<ListableDataManager>();
        rangeDMIndex = new HashMap<DoubleTuple<Integer, Integer>, Integer>();
        objectRangeIndex = new HashMap<Integer, DoubleTuple<Integer, Integer>>();
        mapIndex = new HashMap<K, MutableInteger>();
        dmListener = new CompositeDMListener();
    }

    public void addDataManager(ListableDataManager<K, V> dataManager) {
        // drop any previous registration of this data manager
        while (compositeProxies.remove(dataManager)) {
        }
        rebuild();
        int lowerIndex = dataObjectCount;
        // Example: with members of sizes 3 and 2, the count is 5, so a new member of size 4 gets
        // range (5,8). An empty member gets (5,4), the loop does not run, and the count stays 5.
        int upperIndex = ((lowerIndex + dataManager.getDataObjectCount()) - 1);
        DoubleTuple<Integer, Integer> rangeIndex = new DoubleTuple<Integer, Integer>(lowerIndex, upperIndex);
        for (int i = lowerIndex; i <= upperIndex; i++) {
            objectRangeIndex.put(i, rangeIndex);
            mapIndex.put(dataManager.getDataObjectKeyAt(i - lowerIndex), new MutableInteger(i));
        }
        dataObjectCount = upperIndex + 1;
        compositeProxies.add(dataManager);
        dataManager.addDataManagerBatchListener(new CompositeDMBatchListener(dataManager));
        dataManager.addDataManagerListener(dmListener);
        // Its position is the last list slot because it was appended just above.
        rangeDMIndex.put(rangeIndex, (compositeProxies.size() - 1));
    }

    /**
     * Recalculate each DM's start/end indexes in object range collection
     */
    private void rebuild() {
        objectRangeIndex.clear();
        mapIndex.clear();
        rangeDMIndex.clear();
        int dmIndex = 0;
        int upperIndex = 0;
        int lowerIndex = 0;
        for (ListableDataManager<K, V> dataManager : compositeProxies) {
            // Each member starts right after the previous one ends. For sizes 3, 0 and 2 the
            // ranges are (0,2), (3,2) and (3,4), and the count becomes 5.
            upperIndex = ((lowerIndex + dataManager.getDataObjectCount()) - 1);
            DoubleTuple<Integer, Integer> rangeIndex = new DoubleTuple<Integer, Integer>(lowerIndex, upperIndex);
            for (int i = lowerIndex; i <= upperIndex; i++) {
                objectRangeIndex.put(i, rangeIndex);
                mapIndex.put(dataManager.getDataObjectKeyAt(i - lowerIndex), new MutableInteger(i));
            }
            lowerIndex = upperIndex + 1;
            rangeDMIndex.put(rangeIndex, dmIndex++);
        }
        dataObjectCount = lowerIndex;

    }

    /**
     * Composite index of a member's first object: the sizes of the members before it, added up.
     */
    private int getRangeStart(GarnelioDataManager source) {
        // This sums the live member sizes rather than the cache, so it is correct even before a
        // rebuild. A source that is not a member gets the total size.
        int lowerIndex = 0;
        for (ListableDataManager<K, V> dataManager : compositeProxies) {
            if (dataManager == source) {
                break;
            }
            lowerIndex += dataManager.getDataObjectCount();
        }
        return lowerIndex;
    }

    /**
     * This composite's listeners in the order the parent notifies them: global ones first, then
     * those registered for the object's key.
     */
    private List<DataManagerListener> getListeners(GarnelioDataObject dataObject) {
        List<DataManagerListener> listeners = new ArrayList<DataManagerListener>(dataManagerListeners);
        Set<DataManagerListener> keyListeners = dataSpecificManagerListeners.get(dataObject.getIdentifier());
        if (keyListeners != null) {
            listeners.addAll(keyListeners);
        }
        return listeners;
    }

    @Override
    public int getDataObjectCount() {
        return dataObjectCount;
    }

    @Override
    public V getDataObjectAt(int index) {
        // An index outside 0 to count minus 1 has no range and yields null. Otherwise the member's
        // start is subtracted to get its local index.
        DoubleTuple<Integer, Integer> range = objectRangeIndex.get(index);
        if (range != null) {
            int dmIndex = rangeDMIndex.get(range);
            ListableDataManager<K, V> dataManager = compositeProxies.get(dmIndex);
            return dataManager.getDataObjectAt(index - range.getFirstValue());
        }
        return null;
    }

    @Override
    public K getDataObjectKeyAt(int index) {
        DoubleTuple<Integer, Integer> range = objectRangeIndex.get(index);
        if (range != null) {
            int dmIndex = rangeDMIndex.get(range);
            ListableDataManager<K, V> dataManager = compositeProxies.get(dmIndex);
            return dataManager.getDataObjectKeyAt(index - range.getFirstValue());
        }
        return null;
    }

    @Override
    public int getDataObjectIndex(V dataObject) {
        // The object's identifier must be in mapIndex, since get() is called on the lookup result
        // without a null check.
        return mapIndex.get(dataObject.getIdentifier()).get();
    }

    @Override
    public int getDataObjectKeyIndex(K dataObjectKey) {
        return mapIndex.get(dataObjectKey).get();
    }

    @Override
    public GarnelioDataType getDataType() {
        // Members may hold different types, so the composite reports the unknown type.
        return UnknownDataType.getInstance();
    }

}
