package garnelio.osgi.jexlib.data.object;

import garnelio.osgi.jexlib.data.collection.Identity;
import garnelio.osgi.jexlib.data.object.listener.DataObjectListener;

/**
 * Interface {@code GarnelioDataObject}
 * <p/>
 * The {@code GarnelioDataObject} is the generic data object.
 * 
 * @param <K> the key that identify the object
 */
public interface GarnelioDataObject<K> extends Identity<K> {

	/**
	 * May be null when no creating parent was given.
	 */
	Object getParent();

	public GarnelioDataType getDataType();

	public void addDataObjectListener(final DataObjectListener dataObjectListener, final GarnelioDataType... dataTypes);

	public void removeDataObjectListener(final DataObjectListener dataObjectListener, final GarnelioDataType... dataTypes);

	public void fireObjectUpdated();

	/**
	 * Identity hash, kept apart from hashCode, which implementations may base on the key.
	 */
	public int realHashCode();

	/**
	 * Notifies all GarnelioDataObjectListener that the object was updated with {@code dateType}, {@code oldObject} and {@code newObject}.
	 * 
	 * @param dataType the updated data type
	 * @param oldObject the old object
	 * @param newObject the new modified object
	 */
	public void fireObjectUpdated(final GarnelioDataType dataType, Object oldObject, Object newObject);
}
