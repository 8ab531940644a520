package garnelio.osgi.jexlib.data.manager;

import static garnelio.osgi.jexlib.data.manager.ItemManager.keys;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class DataManagerProxySorterTest {

	/** D4: the sorter keeps the source's objects in comparator order as they are added, changed and removed. */
	@Test
	public void orderFollowsSource() {
		final ItemManager dm = ItemManager.of("a", 3, "b", 1, "c", 2);
		final Comparator<Item> byValue = Comparator.comparingInt(Item::getValue);
		final DataManagerProxySorter<String, Item> sorter = new DataManagerProxySorter<String, Item>(dm, byValue);
		assertEquals("b,c,a", keys(sorter));
		final ItemManager.Recorder rec = new ItemManager.Recorder();
		sorter.addDataManagerListener(rec);
		dm.addDataObject(new Item("d", 0));
		dm.getDataObject("a").setValue(-1);
		dm.removeDataObjectKey("b");
		assertEquals("a,d,c", keys(sorter));
		assertEquals(Arrays.asList("ins 0 d", "del 3 a", "ins 0 a", "upd 0 a 3>-1", "del 2 b"), rec.events);
		assertEquals(1, sorter.getDataObjectKeyIndex("d"));
		sorter.setComparator(byValue.reversed());
		assertEquals("c,d,a", keys(sorter));
	}

	/** D4: objects that compare equal, such as two equal times, are each found at their own index. */
	@Test
	public void equalObjectsFoundAtTheirOwnIndex() {
		final DataManagerProxySorter<String, Item> sorter = new DataManagerProxySorter<String, Item>(
				ItemManager.of("a", 1, "b", 1, "c", 1), Comparator.comparingInt(Item::getValue));
		for (final Item item : sorter) {
			assertEquals(item.getIdentifier(), sorter.getDataObjectKeyAt(sorter.getDataObjectKeyIndex(item.getIdentifier())));
		}
	}

	/** D4: a new source replaces the content with delete and insert events; the old source is no longer followed. */
	@Test
	public void newSourceReplacesContent() {
		final ItemManager first = ItemManager.of("a", 3, "b", 1);
		final DataManagerProxySorter<String, Item> sorter = new DataManagerProxySorter<String, Item>(first, Comparator.comparingInt(Item::getValue));
		final ItemManager.Recorder rec = new ItemManager.Recorder();
		sorter.addDataManagerListener(rec);
		sorter.setDataManagerSource(ItemManager.of("d", 4, "c", 2));
		first.addDataObject(new Item("z", 0));
		assertEquals("c,d", keys(sorter));
		assertEquals(Arrays.asList("del 1 a", "del 0 b", "ins 0 d", "ins 0 c"), rec.events);
		sorter.setComparator(null);
		assertEquals("c,d", keys(sorter));
	}
}
