package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyed manager of the data tests, with helpers to fill it and to read keys in order.
 */
public class ItemManager extends AbstractMutableListMapDM<String, Item> {

	public ItemManager(final int cycleLimit) {
		super(cycleLimit);
	}

	/** Builds a manager holding key/value pairs given as "a", 1, "b", 2 ... */
	public static ItemManager of(final Object... keyValues) {
		final ItemManager dm = new ItemManager(0);
		// Arguments go in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, a
		// non-String key or non-Integer value throws ClassCastException, and a null value throws
		// NullPointerException on unboxing.
		for (int i = 0; i < keyValues.length; i += 2) {
			dm.addDataObject(new Item((String) keyValues[i], (Integer) keyValues[i + 1]));
		}
		return dm;
	}

	/** Keys in iteration order, joined with commas. */
	public static String keys(final Iterable<Item> items) {
		final StringBuilder sb = new StringBuilder();
		for (final Item item : items) {
			// No comma before the first key. An empty iterable gives "".
			sb.append(sb.length() == 0 ? "" : ",").append(item.getIdentifier());
		}
		return sb.toString();
	}

	@Override
	public GarnelioDataType getDataType() {
		return UnknownDataType.getInstance();
	}

	/** Records every event as "ins|del|upd index key [old>new]". */
	public static class Recorder implements DataManagerListener<GarnelioDataManager, Item> {
		public final List<String> events = new ArrayList<String>();

		@Override
		public void onDataManagerInsert(final GarnelioDataManager source, final Integer index, final Item item) {
			// The tests expect an item to print as its key, so one event reads like "ins 0 a".
			events.add("ins " + index + " " + item);
		}

		@Override
		public void onDataManagerDelete(final GarnelioDataManager source, final Integer index, final Item item) {
			events.add("del " + index + " " + item);
		}

		@Override
		public void onDataManagerUpdate(final GarnelioDataManager source, final Integer index, final GarnelioDataType type,
				final Item item, final Object oldValue, final Object newValue) {
			events.add("upd " + index + " " + item + " " + oldValue + ">" + newValue);
		}
	}
}
