package garnelio.osgi.jexlib.data.object.listener;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

/**
 * A {@code DataObjectListener} can register on data objects and handles all
 * updates of the data object.
 * <p>
 * Note that this interface should be assigned to the appropriate data object
 * implementation (v) such as {@code DoubleDataObject},
 * {@code IntegerDataObject}, ...
 * 
 * @param <V>
 *            The data object implementation (must extend {@code
 *            GarnelioDataObject})
 */
public interface DataObjectListener<V extends GarnelioDataObject>
{
	/**
	 * Notifies the listener on data updates in the data object of {@code
	 * dataObject}. The registered listener can then read out the latest data
	 * object and use it.
	 * <table border="1">
	 * <tr>
	 * <td><b>Parameter</b></td>
	 * <td><b>Detail</b></td>
	 * </tr>
	 * <tr>
	 * <td>oldValue</td>
	 * <td>The date object value before the update was executed.</td>
	 * </tr>
	 * <tr>
	 * <td>newValue</td>
	 * <td>The new data object value which the comes with this update.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param dataObject
	 *            The data object that is updated.
	 * @param dataType
	 *            The data type which is updated.
	 * @param oldValue
	 *            The old value of this data object which was before the update.
	 * @param newValue
	 *            The new value of the data object.
	 */
	public void onDataObjectUpdate(final V dataObject, final GarnelioDataType dataType, final Object oldValue,
			final Object newValue);

}
