package garnelio.osgi.jexlib.data.manager;

import static garnelio.osgi.jexlib.data.manager.ItemManager.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import garnelio.osgi.jexlib.data.collection.IdentityHashMap;
import garnelio.osgi.jexlib.data.collection.IdentityListHashMap;

import java.util.Arrays;

import org.junit.Test;

public class KeyedDataManagerTest {

	/** D1: global and per-key listeners get insert, update and delete with index and object. */
	@Test
	public void listenersFollowAddUpdateRemove() {
		final ItemManager dm = new ItemManager(0);
		final ItemManager.Recorder all = new ItemManager.Recorder();
		final ItemManager.Recorder onB = new ItemManager.Recorder();
		dm.addDataManagerListener(all);
		dm.addDataManagerListener(onB, "b");
		final Item a = new Item("a", 1);
		final Item b = new Item("b", 2);
		dm.addDataObject(a);
		dm.addDataObject(b);
		dm.addDataObject(new Item("c", 3));
		b.setValue(5);
		dm.addDataObject(new Item("b", 7)); // same key: replaced in place
		b.setValue(6); // no longer held, so silent
		dm.removeDataObject(a);
		dm.addDataObject(a, 1);
		a.setValue(0);
		// Replacing b fires one update at its row with the old and new objects, both printed "b".
		// Removing a shifts b to row 0, then a goes back in at row 1.
		assertEquals(Arrays.asList("ins 0 a", "ins 1 b", "ins 2 c", "upd 1 b 2>5", "upd 1 b b>b",
				"del 0 a", "ins 1 a", "upd 1 a 1>0"), all.events);
		// The per-key listener sees only b's events, including its first insert.
		assertEquals(Arrays.asList("ins 1 b", "upd 1 b 2>5", "upd 1 b b>b"), onB.events);
		assertEquals("b,a,c", keys(dm));
		assertEquals(7, dm.getDataObject("b").getValue());
	}

	/** D2: a cycle limit caps the size; a new key takes the slot of the oldest one. */
	@Test
	public void cyclicManagerReusesOldestSlot() {
		final ItemManager dm = new ItemManager(3);
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(dm);
		final ItemManager.Recorder rec = new ItemManager.Recorder();
		dm.addDataManagerListener(rec);
		final Item a = new Item("a", 1);
		dm.addDataObject(a);
		dm.addDataObject(new Item("b", 2));
		dm.addDataObject(new Item("c", 3));
		// A fourth key in a manager capped at 3 evicts the oldest (a), which the call returns. The
		// new key takes a's row 0 instead of being appended.
		assertSame(a, dm.addDataObject(new Item("d", 4)));
		dm.addDataObject(new Item("e", 5));
		assertEquals("d,e,c", keys(dm));
		// Index 3 is past the end of the full manager. The oldest, c, is deleted at row 2 and f
		// takes that row, so the count stays 3.
		dm.addDataObject(new Item("f", 6), 3);
		assertEquals(3, dm.getDataObjectCount());
		assertEquals("d,e,f", keys(dm));
		assertEquals(Arrays.asList("ins 0 a", "ins 1 b", "ins 2 c", "del 0 a", "ins 0 d", "del 1 b", "ins 1 e",
				"del 2 c", "ins 2 f"), rec.events);
		assertEquals("d,e,f", keys(proxy));
	}

	/** D2: inserting at a row of a full manager deletes the oldest at its row before the insert. */
	@Test
	public void cyclicInsertAtDeletesOldestAtItsKnownRow() {
		final ItemManager dm = new ItemManager(3);
		dm.addDataObject(new Item("a", 1));
		dm.addDataObject(new Item("b", 2));
		dm.addDataObject(new Item("c", 3));
		final ItemManager.Recorder rec = new ItemManager.Recorder();
		dm.addDataManagerListener(rec);
		// The deletion of a at its own row 0 is fired before d is inserted at row 0.
		dm.addDataObject(new Item("d", 4), 0);
		assertEquals("d,b,c", keys(dm));
		assertEquals(Arrays.asList("del 0 a", "ins 0 d"), rec.events);
	}

	/** D2: a cycle limit set on a filled map trims it to the limit. */
	@Test
	public void cyclicLimitTrimsFilledMap() {
		final IdentityHashMap<String, Item> map = new IdentityHashMap<String, Item>();
		for (int i = 0; i < 10; i++) {
			map.add(new Item("k" + i, i));
		}
		map.setCyclicLimit(4);
		// Only the size is checked, not which keys stay.
		assertEquals(4, map.size());
	}

	/** D2: a cycle limit set on a filled list map evicts the oldest keys first. */
	@Test
	public void cyclicLimitOnFilledListMapEvictsOldest() {
		final IdentityListHashMap<String, Item> map = new IdentityListHashMap<String, Item>();
		for (final String key : new String[] { "k9", "k1", "k5", "k3" }) {
			map.add(new Item(key, 0));
		}
		map.setCyclicLimit(4);
		// Eviction follows insertion order, not key order: k9 went in first, though k1 sorts
		// first.
		assertEquals("k9", map.add(new Item("n", 0)).getIdentifier());
		assertEquals("k1", map.add(new Item("m", 0)).getIdentifier());
	}
}
