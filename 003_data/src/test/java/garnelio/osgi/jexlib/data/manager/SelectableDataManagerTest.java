/*
 * Checks selection in a selectable data manager, where the selection listeners, the selection
 * proxy and a wrapper that mirrors it must agree after each change. A small subclass supplies the
 * data type and no default object. A helper reduces any item collection to its sorted keys, so no
 * assertion depends on selection order.
 */
package garnelio.osgi.jexlib.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class SelectableDataManagerTest {

	private static class Selectable extends AbstractSelectableDataManager<String, Item> {
		Selectable(final boolean multi) {
			super(multi, false);
		}

		/**
		 * The extra flag turns on pending keys, which pendingKeysSurviveDelete needs; with the
		 * one-argument form, unknown keys are expected to be dropped.
		 */
		Selectable(final boolean multi, final boolean pending) {
			super(multi, false, pending);
		}

		@Override
		public GarnelioDataType getDataType() {
			return UnknownDataType.getInstance();
		}

		@Override
		public Item getDefaultDataObject() {
			return null;
		}
	}

	/**
	 * Empty input gives the empty string, which is why the first selection event reads ">a,b".
	 */
	private static String sorted(final Iterable<Item> items) {
		final TreeSet<String> keys = new TreeSet<String>();
		for (final Item item : items) {
			keys.add(item.getIdentifier());
		}
		return String.join(",", keys);
	}

	/** D5: selection by key or object, its events, the selection proxy and a wrapper that mirrors it. */
	@Test
	public void selectionAndEvents() {
		final Selectable dm = new Selectable(true);
		final Item a = new Item("a", 1);
		final Item c = new Item("c", 3);
		dm.addDataObject(a);
		dm.addDataObject(new Item("b", 2));
		dm.addDataObject(c);
		final List<String> events = new ArrayList<String>();
		dm.addDataManagerSelectionListener((oldSel, newSel) -> events.add(sorted(oldSel) + ">" + sorted(newSel)));
		final SelectionWrapperDataManager<String, Item> wrapper = new SelectionWrapperDataManager<String, Item>(dm);
		wrapper.register();

		// "x" has no object, and the expected "a,b" shows that this manager does not keep it.
		dm.setSelectedDataObjectKey("a", "b", "x");
		assertEquals("a,b", sorted(dm.getSelectionDM()));
		assertEquals("a,b", sorted(wrapper));
		// Deleting a selected object shrinks the selection to b, giving the event a,b>b, before
		// selecting c gives b>c.
		dm.removeDataObject(a);
		dm.setSelectedDataObject(c);
		assertTrue(dm.isSelectedKey("c"));
		assertEquals("c", sorted(dm.getSelectionDM()));
		assertEquals("c", sorted(wrapper));
		assertEquals("[>a,b, a,b>b, b>c]", events.toString());
		try {
			// Two keys on a single-selection manager must throw. The AssertionError raised
			// otherwise is not an IllegalArgumentException, so it escapes and fails the test.
			new Selectable(false).setSelectedDataObjectKey("a", "b");
			throw new AssertionError("multi-selection accepted");
		} catch (final IllegalArgumentException expected) {
		}
	}

	/** D5: keys selected before their objects exist stay pending when a selected object is deleted. */
	@Test
	public void pendingKeysSurviveDelete() {
		final Selectable pending = new Selectable(true, true);
		pending.addDataObject(new Item("a", 1));
		pending.setSelectedDataObjectKey("a", "x");
		// Deleting the selected a must not drop the pending x, so adding x's object afterwards
		// makes it selected.
		pending.removeDataObjectKey("a");
		pending.addDataObject(new Item("x", 2));
		assertTrue(pending.isSelectedKey("x"));
	}
}
