package garnelio.osgi.jexlib.common.swing.property.data;

import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

/**
 * The Class DataElement for changing the value of a DataObject. This is
 * automatically used by the property table model and you shouldn't bother
 * about this.
 */
public class DataElementDO extends AbstractDataObject<String> {

	/** The header name. */
	private final String header;
	
	/** The value. */
	private Object value;

	/**
	 * Instantiates a new data element to be displayed in a Table model.
	 *
	 * @param elementKey the table column key
	 * @param header the header that will be displayed
	 * @param value the value that will be displayed.
	 */
	public DataElementDO(String elementKey, String header, Object value) {
		// The element key is the column id; listeners match it against GarnelioTableColumn.getId() to
		// write the value back.
		super(elementKey, null);
		this.header = header;
		this.value = value;
	}

	/**
	 * Gets the header.
	 *
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value
	 */
	public void setValue(Object value) {
		// The event carries the fixed element type, so listeners cannot tell which value changed
		// except by the source's identifier.
		DataElementType type = DataElementType.DATAELEMENT_TYPE;
		Object oldValue = this.value;
		// The field is assigned before firing, so listeners reading getValue() during the event
		// already see the new value.
		this.value = value;
		fireObjectUpdated(type, oldValue, value);
	}

	@Override
	public GarnelioDataType getDataType() {
		return DataElementType.DATAELEMENT_TYPE;
	}

}
