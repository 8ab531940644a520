/*
 * Tests two adapters between data managers and Java collections. CollectionDataManager shows a
 * manager as a Collection whose add, iterator removal and retainAll change the manager underneath,
 * with membership tested by object and not by key. DataManagerCollection shows a list as a
 * manager, keyed by each item's identifier and indexed by list position, and it answers null past
 * the end.
 */
package garnelio.osgi.jexlib.data.collection.manager;

import static garnelio.osgi.jexlib.data.manager.ItemManager.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.data.manager.Item;
import garnelio.osgi.jexlib.data.manager.ItemManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionManagerTest {

	/** D12: a manager seen as a collection and a collection seen as a manager. */
	@Test
	public void lookupsAndIteration() {
		final ItemManager dm = ItemManager.of("a", 1, "b", 2, "c", 3);
		final CollectionDataManager<String, Item> collection = new CollectionDataManager<String, Item>(dm);
		assertEquals(3, collection.size());
		assertTrue(collection.contains(dm.getDataObject("b")) && !collection.contains("b"));
		collection.add(new Item("d", 4));
		final Iterator<Item> it = collection.iterator();
		it.next();
		// This removes the first iterated item, a, from the manager itself.
		it.remove();
		// Of b, c and d only b and d are kept, so c is removed and retainAll reports a change.
		assertTrue(collection.retainAll(Arrays.asList(dm.getDataObject("b"), dm.getDataObject("d"))));
		assertEquals("b,d", keys(dm));
		assertEquals(dm.getDataObject("d"), collection.toArray()[1]);

		final List<Item> items = Arrays.asList(new Item("x", 1), new Item("y", 2));
		final DataManagerCollection<String, Item> manager = new DataManagerCollection<String, Item>(items);
		assertSame(items.get(1), manager.getDataObject("y"));
		assertSame(items.get(0), manager.getDataObjectAt(0));
		assertEquals("y", manager.getDataObjectKeyAt(1));
		assertEquals(1, manager.getDataObjectKeyIndex("y"));
		assertFalse(manager.hasDataObjectKey("z"));
		assertNull(manager.getDataObjectAt(2));
		assertEquals("x,y", keys(manager));
	}

	/** D12: toArray into a typed array follows the Collection contract. */
	@Test
	public void typedToArray() {
		final CollectionDataManager<String, Item> collection = new CollectionDataManager<String, Item>(ItemManager.of("a", 1, "b", 2));
		assertEquals("a,b", keys(Arrays.asList(collection.toArray(new Item[0]))));
		final Item[] large = new Item[] { null, null, new Item("z", 0) };
		// A larger array is filled in place and returned, and the slot just after the last element
		// is set to null as the Collection contract requires, so large[2] loses its old item.
		assertSame(large, collection.toArray(large));
		assertNull(large[2]);
	}
}
