package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.collection.IdentityListHashMap;
import garnelio.osgi.jexlib.data.collection.IdentityListMap;
import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilterListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import java.awt.EventQueue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This DataManager serves as a proxy wrapper for another data manager.
 * It manages a local list of the source data objects, optionally restricted by a filter.
 * The proxy can be unregistered from its source and registered again later.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class DataManagerProxy<K, V extends GarnelioDataObject<K>> extends AbstractListMapDM<K, V> {
    private static final int OPTIMIZATION_WARNING_THRESHOLD = 10000;
    private static final Logger LOGGER = LoggerFactory.getLogger(DataManagerProxy.class);
    private ListableDataManager<K, V> dataManagerSource;
    private boolean activeDataManagerProxy;
    private final LocalProxyDataManagerListener dataManagerSourceListener;
    private final LocalDataManagerSourceBatchListener dataManagerSourceBatchListener;
    private final LocalDataObjectFilterListener dataObjectFilterListener;
    
    private AbstractDataObjectFilter<V> dataObjectMatcher;
    private boolean refreshOptimization;
    
    /* Internal logic */
    private boolean proxyProcessing;
    private boolean refreshProxyScheduled;// Sentry for invokeLater command
    
    public DataManagerProxy(){
        this(null);
    }
    public DataManagerProxy(ListableDataManager<K, V> aDataManagerSource){
        this(aDataManagerSource, true);
    }
    public DataManagerProxy(ListableDataManager<K, V> aDataManagerSource, boolean refreshOptimization){
        this(aDataManagerSource, refreshOptimization, true);
    }
    /**
     * Build a proxy for a DataManagerSource
     * @param aDataManagerSource datamanager from which our proxy will depend
     * @param refreshOptimization true means that it is fast to recompute the whole data
     * @param enabled register the proxy right away
     */
    public DataManagerProxy(ListableDataManager<K, V> aDataManagerSource, boolean refreshOptimization, boolean enabled){
        // A source set from a thread other than the event dispatch thread is only logged;
        // construction goes on.
        if(aDataManagerSource != null && !EventQueue.isDispatchThread()) LOGGER.debug("Initializing DataManager proxy with source from a custom Thread. Check carefully your threading policy.");
        this.dataManagerSource = aDataManagerSource;
        this.activeDataManagerProxy = true;
        this.dataManagerSourceListener = new LocalProxyDataManagerListener();
        this.dataManagerSourceBatchListener = new LocalDataManagerSourceBatchListener();
        this.dataObjectFilterListener = new LocalDataObjectFilterListener();
        this.refreshOptimization = refreshOptimization;
        this.proxyProcessing = false;
        this.refreshProxyScheduled = false;
        // Init proxy routine
        if(enabled) registerProxy();
        else this.refreshProxyManager(false);
    }

    /**
     * Parent of proxy is equivalent to the datamanager source one.
     * @return The parent set beyond the datamanager
     */
    @Override
    public Object getParent() {
        if(dataManagerSource != null){
            return dataManagerSource.getParent();
        } else {
            return null;
        }
    }
    
    /**
     * Type of proxy is equivalent to the datamanager source one.
     * @return The datatype set beyond the data manager
     */
    @Override
    public GarnelioDataType getDataType() {
        if(dataManagerSource != null){
            return dataManagerSource.getDataType();
        } else {
            return UnknownDataType.getInstance();
        }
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


    public DataObjectFilter<V> getDataObjectFilter() {
        return dataObjectMatcher;
    }
    public ListableDataManager<K, V> getDataManagerSource() {
        return dataManagerSource;
    }
    
    /**
     * A delete can be a removal if it is inside a batch delete or remove.
     * @return Status of the delete operation
     */
    @Override
    public boolean isDeleteRemoveBatch() {
        // Throws NullPointerException if no source is set.
        return dataManagerSource.isDeleteRemoveBatch();
    }
    
    /**
     * Change the datamanager source that this proxy depend upon.
     * @param aDataManagerSource datamanager to be source
     * @param enabled register the proxy right away
     */
    public void setDataManagerSource(ListableDataManager<K, V> aDataManagerSource, boolean enabled) {
        // Listeners are detached from the old source before switching, so events from it no longer
        // reach this proxy.
        this.unregisterProxy();
        this.dataManagerSource = aDataManagerSource;
        if(enabled) registerProxy();
        else this.refreshProxyManager(false);
    }
    /**
     * Change the datamanager matcher that this proxy depend upon.
     * After changing, the proxy is refreshed to always match the filter rules.
     * @param aDataObjectFilter filter to match objects to be proxied
     */
    public void setDataObjectFilter(AbstractDataObjectFilter<V> aDataObjectFilter) {
        // The listener is moved from the old filter to the new one so that only the current
        // filter's changes refresh the proxy.
        if(this.dataObjectMatcher != null) this.dataObjectMatcher.removeDataObjectFilterListener(dataObjectFilterListener);
        this.dataObjectMatcher = aDataObjectFilter;
        if(this.dataObjectMatcher != null) this.dataObjectMatcher.addDataObjectFilterListener(dataObjectFilterListener);
        this.refreshProxyManager(false);
    }
    
    
    public void unregisterProxy(){
        if(this.dataManagerSource != null){
            this.dataManagerSource.removeDataManagerListener(this.dataManagerSourceListener);
            this.dataManagerSource.removeDataManagerBatchListener(this.dataManagerSourceBatchListener);
        }
    }
    
    /**
     * Registers the proxy listeners on the source so it follows source changes, then refreshes the proxy.
     */
    public final void registerProxy(){
        if(this.dataManagerSource != null){
            this.dataManagerSource.addDataManagerListener(this.dataManagerSourceListener);
            this.dataManagerSource.addDataManagerBatchListener(this.dataManagerSourceBatchListener);
        }
        // Refreshes even when the source is null, which leaves the proxy empty.
        this.refreshProxyManager(false);
    }
    
    public void setRefreshOptimization(boolean refreshOptimization){
        this.refreshOptimization = refreshOptimization;
    }
    
    public boolean isRefreshOptimized(){
        return this.refreshOptimization;
    }
    
    /**
     * Method synchronizing the DataManager proxy with its source (real) DataManager
     * Should be called when needed a manual refresh (proxy unregistered) or complete break of perf optimization (booolean = true)
     * @param forceFastRefreshMode to optimize the refresh for the whole data even if the DataManager is not put as like
     */
    protected final void refreshProxyManager(boolean forceFastRefreshMode){
        // A call made while a refresh or a source event is being handled is not run now but
        // deferred once to the event queue; later calls before it runs are dropped, and the one
        // that runs keeps the flag of the first deferred call.
        if(!this.proxyProcessing){
            this.proxyProcessing = true;
            //Notify batch listeners that a refresh starts
            for(DataManagerBatchListener listener:dataManagerBatchListeners){
                listener.onBatchStart();
            }
            // -----------------------------------
            // Call for needed processing of the internal contained datamanagers
            this.dataManagerSourceListener.clearDeleteRemoveBatchIndex();
            // Fast mode clears and rebuilds the whole list; the other mode keeps existing entries
            // and only adds and removes the differences.
            if(forceFastRefreshMode || this.refreshOptimization){
                this.refreshProxyManagerAlternativeFast();
            } else {
                this.refreshProxyManagerAlternativeReal();
            }
            // Notify batch listeners that the refresh is done
            for(DataManagerBatchListener listener:dataManagerBatchListeners){
                listener.onBatchStop();
            }
            this.proxyProcessing = false;
        } else {
            if(!this.refreshProxyScheduled){
                this.refreshProxyScheduled = true;
                final boolean forceFastRefreshMode2 = forceFastRefreshMode;
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before refreshing so that a refresh arriving during this run can
                        // schedule another one.
                        refreshProxyScheduled = false;
                        refreshProxyManager(forceFastRefreshMode2);
                    }
                });
            }
        }
    }
    
    /**
     * Process of correct rows internally
     */
    private void refreshProxyManagerAlternativeReal() {
        if(this.dataManagerSource != null){
            IdentityListMap<K, V> localDataObjectListMap = new IdentityListHashMap<K, V>();
            // Only a console warning; the slow path still runs for any size.
            if(this.dataManagerSource.getDataObjectCount() > OPTIMIZATION_WARNING_THRESHOLD){
                System.out.println("Your DataManager proxy is holding more than " + OPTIMIZATION_WARNING_THRESHOLD + " items (" + this.dataManagerSource.getDataObjectCount() + "), you should enable the optimization.");
            }
            int dataManagerSize = this.dataManagerSource.getDataObjectCount();
            for(int sourceIndex=0;sourceIndex<dataManagerSize;sourceIndex++){
                localDataObjectListMap.add(this.dataManagerSource.getDataObjectAt(sourceIndex));
            }
            // First pass adds every matching source object; objects already held are expected to
            // be handled by the map's add.
            for(int sourceIndex=0;sourceIndex<localDataObjectListMap.size();sourceIndex++){
                V sourceDataObject = localDataObjectListMap.getValueAt(sourceIndex);
                if(this.dataObjectMatcher == null || this.dataObjectMatcher.isDataIncluded(sourceDataObject)){
                    this.dataObjectlistMap.add(sourceDataObject);
                }
            }
            // Second pass: drops keys no longer in the source or no longer matching the filter,
            // stepping the index back after each removal so the shifted next entry is not skipped.
            for(int targetIndex=0;targetIndex<this.dataObjectlistMap.size();targetIndex++){
                K targetDataObjectKey = this.dataObjectlistMap.getKeyAt(targetIndex);
                // Perform bidirectional verification
                if(!localDataObjectListMap.containsKey(targetDataObjectKey)){
                    this.dataObjectlistMap.removeKey(targetDataObjectKey);
                    targetIndex--;
                } else {
                    V sourceDataObject = this.dataObjectlistMap.getValueAt(targetIndex);
                    if(this.dataObjectMatcher != null && !this.dataObjectMatcher.isDataIncluded(sourceDataObject)){
                        this.dataObjectlistMap.remove(sourceDataObject);
                        targetIndex--;
                    }
                }
            }
        } else {
            this.dataObjectlistMap.clear();
        }
    }
    
    /**
     * Fast way to reset the proxy contents
     */
    private void refreshProxyManagerAlternativeFast() {
        // Rebuilds from scratch in source order, so proxy positions follow the source order after
        // this call.
        this.dataObjectlistMap.clear();
        if(this.dataManagerSource == null) return;
        // The count is read on every iteration, so it reflects the source as it is during the
        // loop.
        for(int sourceIndex=0;sourceIndex<this.dataManagerSource.getDataObjectCount();sourceIndex++){
            V sourceDataObject = this.dataManagerSource.getDataObjectAt(sourceIndex);
            if(this.dataObjectMatcher == null || this.dataObjectMatcher.isDataIncluded(sourceDataObject)){
                this.dataObjectlistMap.add(sourceDataObject);
            }
        }
    }
    
    public void revalidateFilter(V dataObject){
        // Only removes an object that no longer matches; it never adds one that now matches.
        if(this.activeDataManagerProxy){
            if(this.dataObjectMatcher != null && !this.dataObjectMatcher.isDataIncluded(dataObject)){
                this.dataObjectlistMap.remove(dataObject);
            }
        }
    }
    
    /**
     * Listener for the events of the Filter
     */
    private class LocalDataObjectFilterListener implements DataObjectFilterListener {
        @Override
        public void onDataObjectFilterUpdate() {
            // Any filter change triggers a full refresh, since earlier accepted or rejected
            // objects may now differ.
            refreshProxyManager(false);
        }
    }
    
    /**
     * Listener for batch events from the binded DataManager
     */
    private class LocalDataManagerSourceBatchListener implements DataManagerBatchListener {
        @Override
        public void onBatchStart() {
            if(dataManagerSource != null){
                dataManagerSource.removeDataManagerListener(dataManagerSourceListener);
            }
        }
        @Override
        public void onBatchStop() {
            if(dataManagerSource != null){
                dataManagerSource.addDataManagerListener(dataManagerSourceListener);
            }
            // Forces the fast rebuild whatever the refreshOptimization setting is.
            refreshProxyManager(true);
        }
    }
    
    @Override
    public boolean isProcessing(){
        return this.proxyProcessing;
    }
    
    
    /**
     * Local DataManagerListener for the source DataManager.
     * It tracks a pending delete/insert pair of a source batch removal.
     */
    private class LocalProxyDataManagerListener implements DataManagerListener<ListableDataManager<K,V>, V> {

        private int deleteRemoveBatchIndex;
        private K deleteRemoveBatchKeyRemoval;
        public LocalProxyDataManagerListener(){
            // -1 means no batch removal is pending.
            this.deleteRemoveBatchIndex = -1;
            this.deleteRemoveBatchKeyRemoval = null;
        }
        
        public void clearDeleteRemoveBatchIndex(){
            this.deleteRemoveBatchIndex = -1;
        }
        
        @Override
        public void onDataManagerDelete(ListableDataManager<K, V> source, Integer index, V oldDataObject) {
            proxyProcessing = true;
            // Inside a batch delete/remove the deletion is only remembered; the following insert
            // at the same index replaces the object in place instead of removing it.
            if(isDeleteRemoveBatch()){
                this.deleteRemoveBatchIndex = index;
                this.deleteRemoveBatchKeyRemoval = oldDataObject.getIdentifier();
            } else {
                if(activeDataManagerProxy){
                    dataObjectlistMap.remove(oldDataObject);
                }
            }
            proxyProcessing = false;
        }

        @Override
        public void onDataManagerInsert(ListableDataManager<K, V> source, Integer index, V newDataObject) {
            proxyProcessing = true;
            // A pending batch removal must be followed by an insert at the same source index; any
            // other index throws.
            if(this.deleteRemoveBatchIndex != -1){
                if(index == deleteRemoveBatchIndex){
                    // If the new object is filtered out, the old key is removed instead of being
                    // replaced.
                    if(dataObjectMatcher != null && !dataObjectMatcher.isDataIncluded(newDataObject)){
                        // Remove the replaced object from the proxy if the new one does not match the filter
                        dataObjectlistMap.removeKey(deleteRemoveBatchKeyRemoval);
                    } else {
                        // Insert DataObject in proxy list
                        dataObjectlistMap.replace(newDataObject, dataObjectlistMap.getKeyIndex(deleteRemoveBatchKeyRemoval));
                    }
                    this.clearDeleteRemoveBatchIndex();
                } else {
                    // Reached when a batch removal is not directly followed by its insert at the
                    // same position.
                    proxyProcessing = false;
                    throw new RuntimeException("Unexpected batch remove/insert index : " + index + " == " + this.deleteRemoveBatchIndex);
                }
            } else if(activeDataManagerProxy){
                if(dataObjectMatcher == null || dataObjectMatcher.isDataIncluded(newDataObject)){
                    // Insert in proxy list
                    dataObjectlistMap.add(newDataObject);
                }
            }
            proxyProcessing = false;
        }

        @Override
        public void onDataManagerUpdate(ListableDataManager<K, V> source, Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {
            proxyProcessing = true;
            // An update while a batch removal is pending means the delete/insert pair was broken,
            // so this throws.
            if(this.deleteRemoveBatchIndex != -1) {// Check for batchremove/batchinsert
                proxyProcessing = false;
                throw new RuntimeException("Unexpected batch remove/insert in progress occuring on update : " + index + " == " + this.deleteRemoveBatchIndex);
            } else if(activeDataManagerProxy){
                if(dataObjectMatcher != null && !dataObjectMatcher.isDataIncluded(sourceDataObject)){
                    // The key is read from the source at the source index, not from the filtered
                    // proxy, whose indices differ.
                    K dataObjectKey = dataManagerSource.getDataObjectKeyAt(index);
                    dataObjectlistMap.removeKey(dataObjectKey);
                } else {
                    V dataObject = sourceDataObject;
                    int proxyRowIndex = dataObjectlistMap.getValueIndex(dataObject);
                    if(proxyRowIndex > -1){
                        V proxyObject = dataObjectlistMap.getValue(dataObject.getIdentifier());
                        // Listeners are told of the update only when the proxy holds this exact
                        // instance, and they get the proxy row index, not the source index.
                        if(proxyObject == dataObject){
                            for(DataManagerListener<ListableDataManager, GarnelioDataObject> listener:dataManagerListeners){
                                listener.onDataManagerUpdate(DataManagerProxy.this, proxyRowIndex, garnelioDataType, dataObject, oldObject, newObject);
                            }
                            // Key-specific listeners are notified after the general ones, and
                            // only when some are registered for this object's key.
                            Set<DataManagerListener> dataManagerListenerSet = dataSpecificManagerListeners.get(dataObject.getIdentifier());
                            if(dataManagerListenerSet != null){
                                for(DataManagerListener listener:dataManagerListenerSet){
                                    listener.onDataManagerUpdate(DataManagerProxy.this, proxyRowIndex, garnelioDataType, dataObject, oldObject, newObject);
                                }
                            }
                        } else {
                            // New instance of DataObject is in the DataManager source, so we put it in the proxy list
                            dataObjectlistMap.add(dataObject);
                        }
                    } else {
                        // An object that now passes the filter but was not held yet is added, so
                        // an update can make an object appear in the proxy.
                        dataObjectlistMap.add(dataObject);
                    }
                }
            }
            proxyProcessing = false;
        }
    }
    
    @Override
    public String toString(){
        if(this.dataManagerSource != null){
            return this.dataManagerSource.toString();
        } else {
            return "No DataManager Source";
        }
    }
}
