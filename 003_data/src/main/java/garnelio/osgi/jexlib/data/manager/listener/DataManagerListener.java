package garnelio.osgi.jexlib.data.manager.listener;

import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

/**
 * A listener notified when the data manager is modified.
 *    
 * @see DataManagerSubscribeListener
 *   
 */
public interface DataManagerListener<M extends GarnelioDataManager,V extends GarnelioDataObject> {
	
	/**
	 * Called when a data object is inserted into the data manager.
	 * 
	 * @param source
	 * @param index the index inserted if positionning is supported by the source.
	 * @param newDataObject
	 */
    public void onDataManagerInsert(M source,Integer index, V newDataObject);
    
    /**
     * Called when a data object is deleted from the data manager.
     * 
     * @param source
     * @param index the index where the data object was deleted if positionning is supported by the source.
     * @param oldDataObject
     */
    public void onDataManagerDelete(M source,Integer index, V oldDataObject);
    
    /**
     * Called when an existing data object is updated.
     * 
     * @param source
     * @param index the index at which the data is set if positionning is supported by the source.
     * @param garnelioDataType the property that was changed.
     * @param sourceDataObject
     * @param oldObject
     * @param newObject
     */
    public void onDataManagerUpdate(M source,Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject);
    
}
