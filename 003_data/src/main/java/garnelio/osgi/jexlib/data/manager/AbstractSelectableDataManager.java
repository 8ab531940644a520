package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.manager.filter.simple.CollectionDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.DataFilterAccessor;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerSelectionListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.SelectableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 *
 * @param <K> Type of the semantic key of GarnelioDataObject.
 * @param <V> Type of the GarnelioDataObject.
 */
public abstract class AbstractSelectableDataManager<K,V extends GarnelioDataObject<K> > extends AbstractMutableListMapDM<K, V> implements SelectableDataManager<K,V>{
    
    /**
     * Current implementation is a CollectionDataObjectFilter.
     * It will check if a dataobject key is contained in a collections and can return related values.
     */
    private final CollectionDataObjectFilter<V, K> selectedDataObjectKey;
    
    /**
     * If true, allow multi-selection, if false selected collection of dataobject will only accept a single element.
     */
    private final boolean allowMultiSelection;
    
    /**
     * If a selected dataobject is not present, we add it to the manager.
     */
    private final boolean addSelectedToManager;
    
    /**
     * If Selected keys are not present we put them in a "pending" queue and try again later.
     */
    private final boolean usePendingQueueForSelectedKey;
    
    /** 
     * The list or listener to be warned when current selection change. 
     */
    protected final Set<DataManagerSelectionListener<V>> dataManagerSelectionListeners;
    
    /**
     * Proxy datamanager exposing only the selected dataobjects.
     */
    private final DataManagerProxy<K, V> selectionDM;
    
    /**
     * When invalid selection are added, we try adding them later again.
     */
    private final Set<K> pendingQueueKey;
    
    
    private V tempRemovedObject = null;
    
    /**
     * 
     * @param allowMultiSelection True to allow multi selection mode.
     * @param addSelectedToManager True to add the selected object to the main DM.
     */
    public AbstractSelectableDataManager(boolean allowMultiSelection, boolean addSelectedToManager){
        this(allowMultiSelection, addSelectedToManager, false);
    }
    
    /**
     * 
     * @param allowMultiSelection True to allow multi selection mode.
     * @param addSelectedToManager True to add the selected object to the main DM.
     * @param usePendingQueueForSelectedKey If a selected dataobject is not present in the DM, we can add it to a pending queue and wait for availability.
     */
    public AbstractSelectableDataManager(boolean allowMultiSelection, boolean addSelectedToManager, boolean usePendingQueueForSelectedKey) {
        this.allowMultiSelection            = allowMultiSelection;
        this.addSelectedToManager           = addSelectedToManager;
        this.usePendingQueueForSelectedKey  = usePendingQueueForSelectedKey;
    
        // Copy-on-write lets a listener add or remove listeners while being notified without a
        // concurrent modification error.
        this.dataManagerSelectionListeners  = new CopyOnWriteArraySet<DataManagerSelectionListener<V>>();
        this.pendingQueueKey                = new HashSet<K>();
        
        this.selectedDataObjectKey          = new CollectionDataObjectFilter<V,K>( new DataFilterAccessor<V,K>(){
        
            @Override
            public K getValue(V dataObject) {
                return dataObject.getIdentifier();
            }
            
        });
        
        //Datamanager filtered on the current selection.
        this.selectionDM = new DataManagerProxy<K, V>(this, false);
        // The proxy shows only objects whose identifier is in selectedDataObjectKey, so it follows
        // every change to that set.
        selectionDM.setDataObjectFilter(selectedDataObjectKey);
        
        //We listen to the delete event to remove from the selection the entry that would be deleted.
        this.addDataManagerListener(new DataManagerListener<ListableDataManager<K,V>, V>() {

            @Override
            public void onDataManagerInsert(ListableDataManager<K,V> source, Integer index, V newDataObject) {
                
                checkThreadOwnerPolicy();
                
                // A key waiting in the pending queue has just become available, so the selection
                // is rebuilt from the current keys, this key and the other pending keys, which
                // stay pending if still absent.
                if(pendingQueueKey.contains(newDataObject.getIdentifier())){
                    
                    //Now selected dataobject is available.
                    pendingQueueKey.remove(newDataObject.getIdentifier());
                    Collection<K> selection = getSelectedDataObjectKey();
                    selection.add(newDataObject.getIdentifier());
                    selection.addAll(pendingQueueKey);
                    
                    // This clears the pending queue and refills it with keys still not present, so
                    // the queue does not grow on each insert.
                    setSelectedDataObjectKey(selection);
                    
                }
                
            }
            
            
            @Override
            public void onDataManagerDelete(ListableDataManager<K,V> source, Integer index, V oldDataObject) {
                
                checkThreadOwnerPolicy();
                
                if(selectedDataObjectKey.contains(oldDataObject.getIdentifier())){
                    Collection<K> selection = getSelectedDataObjectKey();
                    selection.addAll(pendingQueueKey);
                    selection.remove(oldDataObject.getIdentifier());
                    
                    // The removed object is no longer reachable through getDataObject, so it is
                    // parked here for setSelectedDataObject to put it into the old selection
                    // passed to listeners; it is reset right after.
                    tempRemovedObject = oldDataObject;
                    setSelectedDataObjectKey(selection);
                    tempRemovedObject = null;
                }
                
                // A deleted key must not be reselected from the pending queue when an object with
                // that key is inserted later.
                pendingQueueKey.remove(oldDataObject.getIdentifier());
            }

            @Override
            public void onDataManagerUpdate(ListableDataManager<K,V> source, Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {

            }

        });
        
    }
    
    public boolean isAllowMultiSelection() {
        return allowMultiSelection;
    }
    
    public boolean isAddSelectedToManager(){
        return addSelectedToManager;
    }
    
    public boolean isUsePendingQueueForSelectedKey(){
        return usePendingQueueForSelectedKey;
    }
    
    @Override
    public ListableDataManager<K, V> getSelectionDM() {
        return selectionDM;
    }
    
    @Override
    public List<V> getSelectedDataObject() {
        //Get current list of dataobject
        List<V> selectedDO = new ArrayList<V>();
        // getDataObject may return null for a key whose object is gone, so the list can hold
        // nulls.
        for(K selectedKey : selectedDataObjectKey){
            selectedDO.add( getDataObject(selectedKey) );
        }
        return selectedDO;
    }
    
    @Override
    public Set<K> getSelectedDataObjectKey() {
        // A copy, so callers can change it and pass it back to setSelectedDataObjectKey without
        // touching the filter.
        return new HashSet<K>(selectedDataObjectKey);
    }
    
    @Override
    public Set<K> getPendingSelectedDataObjectKey() {
        return new HashSet<K>(pendingQueueKey);
    }
    
    @Override
    public void addDataManagerSelectionListener(DataManagerSelectionListener<V> listener) {
        dataManagerSelectionListeners.add(listener);
    }
    
    @Override
    public void removeDataManagerSelectionListener(DataManagerSelectionListener<V> listener) {
        dataManagerSelectionListeners.remove(listener);
    }

    /**
     * Fired on a dataManager selection change.
     * @param oldDataObjectSelection
     * @param newDataObjectSelection
     */
    protected void fireSelectedDataObjectChange(Collection<V> oldDataObjectSelection, Collection<V> newDataObjectSelection) {
         
        checkThreadOwnerPolicy();
        
        for (DataManagerSelectionListener<V> dataManagerSelectionListener : dataManagerSelectionListeners) {
            dataManagerSelectionListener.onDataManagerSelectionChange(oldDataObjectSelection, newDataObjectSelection);
        }
    }
    
    public void clearSelectedDataObject() {
        setSelectedDataObject();
    }

    @Override
    public boolean isSelected(V dataObject) {
        if(dataObject != null)
            return isSelectedKey(dataObject.getIdentifier());
        
        return false;
    }
    
    @Override
    public boolean isSelectedKey(K dataObjectKey) {
        return selectedDataObjectKey.contains(dataObjectKey);
    }
    
    @Override
    public void setSelectedDataObject(V... aDataObjectSelection) {
        Collection<V> dataObjectSelection = Arrays.asList(aDataObjectSelection);
        setSelectedDataObject(dataObjectSelection);
    }
    
    @Override
    public void setSelectedDataObject(Collection<V> aDataObjectSelection) {
        setSelectedDataObject(aDataObjectSelection, false);
    }
    
    private void setSelectedDataObject(Collection<V> aDataObjectSelection, boolean keepPendingQueueKey) {
        
        // A null selection passes this check but fails on isEmpty below with a
        // NullPointerException.
        if(aDataObjectSelection != null && !isAllowMultiSelection() && aDataObjectSelection.size() > 1){
            throw new IllegalArgumentException("Multi-selection is not allowed !");
        }
        
        checkThreadOwnerPolicy();
        
        // Public callers replace the selection fully, so earlier pending keys are discarded.
        if(!keepPendingQueueKey)
            pendingQueueKey.clear();
        
        // Nothing to change and nothing to notify, so listeners are not fired for an
        // empty-to-empty selection.
        if( aDataObjectSelection.isEmpty() && selectedDataObjectKey.isEmpty() ){
            return;
        }
        
        //Check list of valid dataobject
        Set<V> validSelection = new HashSet<V>();
        if( aDataObjectSelection.size() > 0){
            for(V dataObject : aDataObjectSelection){
                // Order of fallbacks: add to the manager, else wait in the pending queue, else
                // drop the object; only the first makes it part of this selection.
                if( !hasDataObject(dataObject) ){
                    if( isAddSelectedToManager() ){
                        addDataObject(dataObject);
                        validSelection.add(dataObject);
                    }else if(isUsePendingQueueForSelectedKey()){
                        pendingQueueKey.add(dataObject.getIdentifier());
                    }else{
                        System.out.println("Requested dataObject selection will be ignored as original dataObject doesn't exist.");
                    }
                }else{
                    // The instance held by the manager is stored, not the caller's, so listeners
                    // get the managed object.
                    validSelection.add(getDataObject(dataObject.getIdentifier()));
                }
            }
        }
        
        // Old selection for listeners; keys whose object is no longer in the manager are skipped.
        Collection<V> currentSelection = new HashSet<V>();
        for( K selectedKey : selectedDataObjectKey){
            V selectedDataObject = getDataObject(selectedKey);
            if(selectedDataObject != null){
                currentSelection.add(selectedDataObject);
            }
        }
        
        // Set only while a delete is being handled, so listeners still receive the deleted object
        // in the old selection.
        if(tempRemovedObject != null)
            currentSelection.add(tempRemovedObject);
        
        // The key set is replaced in place because selectionDM filters on this same object.
        selectedDataObjectKey.clear();
        for( V validobject : validSelection){
            selectedDataObjectKey.add(validobject.getIdentifier());
        }
        
        // Fired even when old and new selections are equal, once the empty-to-empty case is
        // excluded.
        fireSelectedDataObjectChange(currentSelection, validSelection);
    }
    
    @Override
    public void setSelectedDataObjectKey(K... aDataObjectKeySelection) {
        Collection<K> dataObjectKeySelection = Arrays.asList(aDataObjectKeySelection);
        setSelectedDataObjectKey(dataObjectKeySelection);
    }
    
    @Override
    public void setSelectedDataObjectKey(Collection<K> aDataObjectKeySelection) {
        
        // The size check runs before any pending key is gathered, so absent keys also count toward
        // the single-selection limit.
        if( aDataObjectKeySelection != null && !isAllowMultiSelection() && aDataObjectKeySelection.size() > 1){
            throw new IllegalArgumentException("Multi-selection is not allowed !");
        }
        
        checkThreadOwnerPolicy();
        
        //Convert keys to dataobject list and keep.
        Set<V> newSelection = new HashSet<V>();
        
        // The pending queue is rebuilt from this request only; keys pending from an earlier
        // selection are dropped.
        pendingQueueKey.clear();
            
        for( K dataObjectKey : aDataObjectKeySelection){
            V dataObject = getDataObject(dataObjectKey);
            if(dataObject != null){
                newSelection.add(dataObject);
            }else{
                if(usePendingQueueForSelectedKey)
                    pendingQueueKey.add(dataObjectKey);
            }
        }
        
        // Passing true keeps the pending keys just gathered from the absent keys; the public
        // overload would clear them.
        setSelectedDataObject(newSelection, true);
        
    }
    
}
