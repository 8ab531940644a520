package garnelio.osgi.jexlib.data.object.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Simple interface to realise some kind of mutable data object features for
 * data objects (as implementation must allow mutable features). See
 * {@link GarnelioDataObject#resetDataObject()} or
 * {@link GarnelioDataObject#copyFrom(GarnelioDataObject)} for more details.
 * 
 * @param <V>
 *            The data object implementation.
 */
public interface MutableDataObject<V extends GarnelioDataObject>
{

	/**
	 * Resets the current data object. This method is valuable if the data object
	 * needs to be re-synchronized. For example if you have stored a data object
	 * (e.g. {@link DoubleDataObject}) to the local object repository and restarted 
	 * the OSGi container, this forces a re-initialization of some fields (e.g. transient fields)
	 * and you can overwrite specific fields.
	 * <p>
	 * Note that in order to be able to {@code reset} a data object, a mutable
	 * feature must be allowed/implemented for that respective data object. The
	 * new data object will be synchronized (if synchronization is active), which
	 * means your (client) Java object will be updated appropriately.
	 */
	public void resetDataObject();
	
	/**
	 * Sets all properties of the {@code otherDataObject} on that data object.
	 * Thus, the new data object should be exactly the same as {@code
	 * otherDataObject}. To copy complete data ({@code GarnelioDataManager} in
	 * total), check out {@link MutableDataManager}.
	 * <p>
	 * Optimally, this methods is a cluster safe feature as this does not create
	 * a new data object but actually only copies the values. This means no
	 * special ID synchronization needs to be done (or to be expected). This
	 * method is ideal if synchronization on exported services from the OSGi
	 * container {@code garnelio:props} is active. You now register on this data
	 * object and the new data object is copied to and (cluster-) synchronized
	 * with this object; The running client (to which the data object is bound)
	 * will keep on working properly with the new values.
	 * <p>
	 * If this functionality should be implemented for a data object
	 * implementation, the mutable features must be active (mutable).
	 * 
	 * @param otherDataObject
	 *            The data object from which to copy the specific information.
	 */
	public void copyFrom(final V otherDataObject);

}
