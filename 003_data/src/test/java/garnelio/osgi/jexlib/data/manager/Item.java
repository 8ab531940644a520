package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

/**
 * Data object used by the data tests: a key and one int value whose changes are fired.
 */
public class Item extends AbstractDataObject<String> {
	private int value;

	public Item(final String key, final int value) {
		super(key);
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(final int newValue) {
		// The old value is read before the assignment so the event carries both, as in "upd 1 b
		// 2>5"; equal values still fire.
		final int old = value;
		value = newValue;
		fireObjectUpdated(getDataType(), old, newValue);
	}

	@Override
	public GarnelioDataType getDataType() {
		return UnknownDataType.getInstance();
	}
}
