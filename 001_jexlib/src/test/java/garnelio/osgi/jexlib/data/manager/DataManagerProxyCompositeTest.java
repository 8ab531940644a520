/*
 * Tests a composite that joins several data managers into one indexed view, each member holding a
 * contiguous range in the order it was added. Inserts and removals in a member shift the ranges of
 * later members. A member proxy that refilters reshapes its range within one batch. Member insert,
 * delete and update events reach composite listeners with composite indices. Adding a member again
 * moves it to the end instead of duplicating it. The helpers build issue managers whose keys and
 * subjects are the given strings.
 */
package garnelio.osgi.jexlib.data.manager;

import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter.LogicalOperator;
import garnelio.osgi.jexlib.data.manager.filter.simple.ComparableDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.DataFilterAccessor;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataManagerProxyCompositeTest {

	@Test
	public void managersMergeAndFollowInserts() {
		final IssueDM<String> first = manager("a1", "a2", "a3");
		final IssueDM<String> second = manager("b1", "b2");
		final DataManagerProxyComposite<String, IssueDO<String>> composite = new DataManagerProxyComposite<String, IssueDO<String>>();
		composite.addDataManager(first);
		composite.addDataManager(second);
		assertEquals(5, composite.getDataObjectCount());
		// Indices 0 to 2 hold a1 to a3 from the first manager and 3 to 4 hold b1 and b2, so index
		// 4 is b2.
		assertEquals("b2", composite.getDataObjectKeyAt(4));

		first.addDataObject(issue("a4"));
		assertEquals(6, composite.getDataObjectCount());
		// a4 is appended to the first manager's range, so it takes composite index 3 and pushes b1
		// from 3 to 4.
		assertEquals("a4", composite.getDataObjectAt(3).getIdentifier());
		assertEquals(4, composite.getDataObjectKeyIndex("b1"));
		second.removeDataObjectKey("b1");
		// After b1 is removed, five objects remain: a1 to a4 at 0 to 3, and b2 moves down to 4.
		assertEquals("b2", composite.getDataObjectKeyAt(4));
	}

	@Test
	public void rangesFollowAMemberProxyRefilter() {
		final DataManagerProxy<String, IssueDO<String>> proxy = new DataManagerProxy<String, IssueDO<String>>(manager("a1", "a2", "a3"));
		final DataManagerProxyComposite<String, IssueDO<String>> composite = new DataManagerProxyComposite<String, IssueDO<String>>();
		composite.addDataManager(proxy);
		composite.addDataManager(manager("b1", "b2"));
		final List<String> batch = new ArrayList<String>();
		composite.addDataManagerBatchListener(new DataManagerBatchListener() {
			public void onBatchStart() {
				batch.add("start");
			}

			public void onBatchStop() {
				batch.add("stop " + composite.getDataObjectCount());
			}
		});
		// Only a3 passes, as the count of 3 shows, so the proxy's range shrinks from three objects
		// to one and b2 moves from index 4 to 2.
		proxy.setDataObjectFilter(new ComparableDataObjectFilter<IssueDO<String>, String>("a2", LogicalOperator.LESS, new DataFilterAccessor<IssueDO<String>, String>() {
			@Override
			public String getValue(IssueDO<String> issue) {
				return issue.getIdentifier();
			}
		}));
		assertEquals(3, composite.getDataObjectCount());
		assertEquals("b2", composite.getDataObjectKeyAt(2));
		// The refilter is reported as one batch, and when the stop arrives the composite already
		// counts the new total.
		assertEquals("[start, stop 3]", batch.toString());
	}

	@Test
	public void memberEventsReachTheCompositeListeners() {
		final IssueDM<String> first = manager("a1", "a2");
		final IssueDM<String> second = manager("b1", "b2");
		final DataManagerProxyComposite<String, IssueDO<String>> composite = new DataManagerProxyComposite<String, IssueDO<String>>();
		composite.addDataManager(first);
		composite.addDataManager(second);
		final List<String> events = new ArrayList<String>();
		composite.addDataManagerListener(new DataManagerListener<GarnelioDataManager, GarnelioDataObject>() {
			public void onDataManagerInsert(GarnelioDataManager source, Integer index, GarnelioDataObject newDataObject) {
				events.add("ins " + index + " " + newDataObject.getIdentifier());
			}

			public void onDataManagerDelete(GarnelioDataManager source, Integer index, GarnelioDataObject oldDataObject) {
				events.add("del " + index + " " + oldDataObject.getIdentifier());
			}

			public void onDataManagerUpdate(GarnelioDataManager source, Integer index, GarnelioDataType type, GarnelioDataObject dataObject, Object oldObject, Object newObject) {
				events.add("upd " + index + " " + dataObject.getIdentifier());
			}
		});
		second.addDataObject(issue("b3"));
		first.removeDataObjectKey("a1");
		// The update is fired on the object itself, yet the composite still passes it on with the
		// composite index.
		second.getDataObject("b1").fireObjectUpdated(UnknownDataType.getInstance(), null, null);
		// b3 is appended after b1 and b2 at composite index 4, removing a1 reports index 0, and
		// b1's update reports index 1 because the removal moved every later object down by one.
		assertEquals("[ins 4 b3, del 0 a1, upd 1 b1]", events.toString());
	}

	@Test
	public void readdingAManagerKeepsOneRange() {
		final IssueDM<String> first = manager("a1", "a2", "a3");
		final IssueDM<String> second = manager("b1", "b2");
		final DataManagerProxyComposite<String, IssueDO<String>> composite = new DataManagerProxyComposite<String, IssueDO<String>>();
		composite.addDataManager(first);
		composite.addDataManager(second);
		// Adding first again does not double its range, and the expected keys show it moved after
		// second: b1 now opens the list and a1 sits at index 2.
		composite.addDataManager(first);
		assertEquals(5, composite.getDataObjectCount());
		assertEquals("b1", composite.getDataObjectKeyAt(0));
		assertEquals("a1", composite.getDataObjectKeyAt(2));
	}

	private static IssueDM<String> manager(String... keys) {
		final IssueDM<String> manager = new IssueDM<String>();
		for (String key : keys) {
			manager.addDataObject(issue(key));
		}
		return manager;
	}

	private static IssueDO<String> issue(String key) {
		// Only key and subject are set, both to the key, and the other four fields are left null.
		return new IssueDO<String>(key, key, null, null, null, null);
	}
}
