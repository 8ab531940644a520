package garnelio.osgi.jexlib.data.object;

/**
 * Factory creating data objects on demand.
 * 
 * @param <V> the type of the data object to handle
 */
public interface DataObjectFactory<V extends GarnelioDataObject> {

	/**
	 * This method is used to create a new GarnelioDataObject.
	 * 
	 * @return a new instance of the DataObject to handle or null
	 */
	public V createObject();
}
