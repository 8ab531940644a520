package garnelio.osgi.jexlib.data.object.persistance;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * The {@code DataObjectConverter} provides a property XML conversion based on
 * the {@code XStream} library. It does the conversion for a specific data
 * object (defined by {@code V}).
 * 
 * @param <V>
 *            The respective data object implementation.
 */
public interface DataObjectConverter<V extends GarnelioDataObject>
		extends Converter
{
	/**
	 * Associates a new {@code xstream} to this {@code DataObjectConverter}
	 * instance. This is necessary to be able to used/call the XStream
	 * conversion API, which is used for sub-data objects (e.g. data object which
	 * are within a data object which is being converted).
	 * 
	 * @param xstream
	 *            The xstream API.
	 */
	public void setXStream(final XStream xstream);

	/**
	 * The {@code class} of the respective data object ({@code DoubleDataObject},
	 * {@code IntegerDateObject}, ...) which should be converted from and to
	 * XML/Java objects. This is needed because the class structure is fixed for
	 * Java {@code Class} and this conversion utility needs to know the
	 * respective data objects.
	 * 
	 * @return The {@code class} of the respective data object.
	 */
	public Class<V> getDataObjectClass();

}
