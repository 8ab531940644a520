/*
 * Keeps cloneable data objects in a list-map data manager and reports the data type of the
 * listable source manager it is linked to.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;
import garnelio.osgi.jexlib.data.object.properties.CloneableDataObject;

/**
 * DataManager proxy variant for cloneable data objects.
 */
public class DataManagerProxyCache<K, V extends GarnelioDataObject<K> & CloneableDataObject<V>> extends AbstractListMapDM<K, V> {

    private ListableDataManager<K, V> dataManagerSource;

    /**
     * The source manager's data type is passed through unchanged; with no source set, the shared
     * unknown-type instance is returned instead of null.
     */
    @Override
    public GarnelioDataType getDataType() {
        if(this.dataManagerSource != null){
            return this.dataManagerSource.getDataType();
        } else {
            return UnknownDataType.getInstance();
        }
    }
}
