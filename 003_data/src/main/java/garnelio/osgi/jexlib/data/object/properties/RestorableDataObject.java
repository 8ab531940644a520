package garnelio.osgi.jexlib.data.object.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Simple onterface on the data object, which gives the data object the ability
 * to be restored / loaded. Note that this interface should be implemented a
 * statically (or at least public) way, because this method creates object has
 * not been created yet ...
 * <p>
 * This interface works in pair with the {@link RecordableDataObject} interface,
 * which enables to convert the data object to a persisted object.
 * <p>
 * Note that this interfaces realizes the {@code Factory} design pattern.
 * <p>
 * 
 * @param <P>
 *            The persistent data object (<code>Double</code>,
 *            <code>String</code>, ...)
 * @param <V>
 *            The data object implementation.
 */
public interface RestorableDataObject<P, V extends GarnelioDataObject>
{

	/**
	 * This is a factory method which creates a new data object out of the
	 * {@code persistedDataObject}. This object must have the same type and will
	 * be restored to the last known state (i.e. all data will be restored).
	 * 
	 * @return The data object with its status is set to the persisted data
	 *         object.
	 */
	public V createObject(final P persistedDataObject);

}
