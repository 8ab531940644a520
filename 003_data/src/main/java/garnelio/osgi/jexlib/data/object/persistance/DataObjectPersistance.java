package garnelio.osgi.jexlib.data.object.persistance;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.properties.RecordableDataObject;
import garnelio.osgi.jexlib.data.object.properties.RestorableDataObject;

/**
 * A {@code DataObjectPersistance} is a simple way to save and restore data
 * objects. Note that it does not serialize the content itself, but for example
 * returns the primitive type for the current value of the data object (e.g.
 * <code>Double</code> for {@code DoubleDataObject}).
 * <p>
 * This implementation has to be in pair with
 * {@link RestorableDataObject}.
 * 
 * @see GarnelioDataObject
 * 
 * @param <P>
 *            The persistent data object (<code>Double</code>, <code>String</code>, ...)
 * @param <V>
 *            The respective data object implementation.
 */
public interface DataObjectPersistance<P, V extends GarnelioDataObject> extends RecordableDataObject<P, V>, RestorableDataObject<P, V>
{

	
}
