package garnelio.osgi.jexlib.data.object.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Simple interface which gives Java caller a clean interface for copy creations
 * of data objects. See {@link GarnelioDataObject#doClone()} for more details.
 * 
 * @param <V> The data object implementation.
 */
public interface CloneableDataObject<V extends GarnelioDataObject> extends Cloneable
{

	/**
	 * Creates a deep clone (i.e. cloned object synchronization will NOT affect
	 * the original object). There are methods and utility classes which do the
	 * transformation between Java objects and their data objects (for
	 * synchronization, update notification, etc). 
	 * 
	 * @return The cloned object.
	 * @throws CloneNotSupportedException
	 *             Will be thrown if the deep clone feature is not provided - the
	 *             default for all old {@code GarnelioData} implementations.
	 */
	public V doClone() throws CloneNotSupportedException;

}
