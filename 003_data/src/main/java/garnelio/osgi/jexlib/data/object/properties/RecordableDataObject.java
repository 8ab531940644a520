package garnelio.osgi.jexlib.data.object.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Simple onterface on the data object, which gives the data object the ability
 * to convert it to an a primitive object, so that it can be easily persisted on
 * various places.
 * <p>
 * This interface works in pair with the {@link RestorableDataObject} interface,
 * which enables to create the data object out of a specific persisted object
 * <p>
 * 
 * @param <P>
 *            The persistent data object (<code>Double</code>,
 *            <code>String</code>, ...)
 * @param <V>
 *            The data object implementation.
 */
public interface RecordableDataObject<P, V extends GarnelioDataObject>
{

	/**
	 * The {@code persistedDataObject} is associated to the data object ({@code
	 * this}) so it has a reference to that persisted data object. Later you can
	 * restore the state of this saved data object to bring up e.g. a saved
	 * client configuration.
	 * <p>
	 * This method is important to save values of an independent data object
	 * (e.g. currency converter, region/country selection) without causing
	 * runtime issues and dependencies to the running system. All data is binding
	 * to data objects which can easily be saved and reloaded.
	 * <p>
	 * If you persist a specific data object, make sure you save this object
	 * <i>only one time</i>. The data object {@code this} saves a reference to
	 * the persisted data object so that some update methods can be fired on that
	 * object. If the data object is persisted more than once you will have
	 * undesired results.
	 * 
	 * @param dataObject
	 *            The data object to persist.
	 * @return The ID of the persisted data object in which this data persisted.
	 */
	public P saveObject(final V dataObject);

}
