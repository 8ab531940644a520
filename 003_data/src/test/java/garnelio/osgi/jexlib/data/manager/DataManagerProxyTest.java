/*
 * Tests a filtering proxy over an item manager. Its rows follow inserts, removals and value
 * changes in the source, and they are recomputed when a filter is set, changed, disabled or
 * replaced. A proxy stacked on another proxy sees the same rows. Filters get their values through
 * accessors, here an item's integer value or its identifier. The tests cover comparison, single
 * value, regex, collection, NOT and AND/OR filters, expiry by elapsed time, null values and a
 * refresh after the source broke a batch.
 */
package garnelio.osgi.jexlib.data.manager;

import static garnelio.osgi.jexlib.data.manager.ItemManager.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter.LogicalOperator;
import garnelio.osgi.jexlib.data.manager.filter.simple.CollectionDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.ComparableDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.DataFilterAccessor;
import garnelio.osgi.jexlib.data.manager.filter.simple.ElapsedTimeDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.LogicalDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.NotDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.SingleDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataManagerProxyTest {
	/**
	 * Hands filters the item's integer value, boxed; the comparison filters below compare their
	 * filter object with it.
	 */
	private static final DataFilterAccessor<Item, Integer> VALUE = new DataFilterAccessor<Item, Integer>() {
		@Override
		public Integer getValue(final Item item) {
			return item.getValue();
		}
	};
	/**
	 * Hands filters the item's identifier, used as the member tested by the collection filter.
	 */
	private static final DataFilterAccessor<Item, String> KEY = new DataFilterAccessor<Item, String>() {
		@Override
		public String getValue(final Item item) {
			return item.getIdentifier();
		}
	};

	/** D3: the rows of a filtered proxy (and of a proxy over it) follow the source and the filters. */
	@Test
	public void rowsFollowSourceAndFilter() throws Exception {
		final ItemManager dm = ItemManager.of("apple", 1, "banana", 2, "cherry", 3, "date", 4);
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(dm);
		// outer takes its rows from proxy, so it sees only what proxy's filter lets through.
		final DataManagerProxy<String, Item> outer = new DataManagerProxy<String, Item>(proxy);
		final List<String> batches = new ArrayList<String>();
		proxy.addDataManagerBatchListener(new DataManagerBatchListener() {
			public void onBatchStart() {
				batches.add("start");
			}

			public void onBatchStop() {
				batches.add("stop");
			}
		});

		// This keeps values greater than 1, as the rows from banana on show: the filter object 1
		// stands on the left of LESS.
		final ComparableDataObjectFilter<Item, Integer> above = new ComparableDataObjectFilter<Item, Integer>(1, LogicalOperator.LESS, VALUE);
		proxy.setDataObjectFilter(above);
		assertEquals("banana,cherry,date", keys(proxy));
		final ItemManager.Recorder onDate = new ItemManager.Recorder();
		// A listener registered for the key date hears only that row's events, reported at its
		// proxy index.
		proxy.addDataManagerListener(onDate, "date");
		dm.getDataObject("date").setValue(6);
		// date sits at proxy row 2 after banana and cherry, and the event carries the old value 4
		// and the new value 6.
		assertEquals("[upd 2 date 4>6]", onDate.events.toString());
		dm.getDataObject("apple").setValue(5);
		dm.addDataObject(new Item("elder", 0));
		dm.removeDataObjectKey("cherry");
		// apple now passes with 5 and is appended after the existing rows, elder with 0 stays out,
		// and cherry's removal closes its gap.
		assertEquals("banana,date,apple", keys(proxy));
		above.setFilterObject(3);
		// A filter change rebuilds the rows in source order, so apple now comes before date, and
		// banana with 2 is dropped.
		assertEquals("apple,date", keys(proxy));
		assertEquals("apple,date", keys(outer));
		// Only the two refilters ran as batches; the value updates, the insert and the removal
		// before them did not open one.
		assertEquals("[start, stop, start, stop]", batches.toString());

		proxy.setDataObjectFilter(new SingleDataObjectFilter<Item, Integer>(2, VALUE));
		// The single value filter keeps only the item whose value equals 2.
		assertEquals("banana", keys(proxy));
		final MultiRegexDataObjectFilter<Item> regex = new MultiRegexDataObjectFilter<Item>(new DataFilterAccessor<Item, String[]>() {
			@Override
			public String[] getValue(final Item item) {
				return new String[] { item.getIdentifier() };
			}
		});
		proxy.setDataObjectFilter(regex);
		regex.setRegexpExpression("E");
		// The uppercase E matches apple, date and elder, so the match ignores case, and banana has
		// no e.
		assertEquals("apple,date,elder", keys(proxy));

		final CollectionDataObjectFilter<Item, String> chosen = new CollectionDataObjectFilter<Item, String>(KEY);
		chosen.add("banana");
		proxy.setDataObjectFilter(new NotDataObjectFilter<Item>(chosen));
		// NOT of a collection that holds banana removes only banana.
		assertEquals("apple,date,elder", keys(proxy));
		chosen.add("date");
		// Adding date to the collection refilters the proxy without setting the filter again.
		assertEquals("apple,elder", keys(proxy));
		final LogicalDataObjectFilter<Item> or = new LogicalDataObjectFilter<Item>(LogicalOperator.OR);
		or.addDataObjectFilter(chosen);
		or.addDataObjectFilter(new SingleDataObjectFilter<Item, Integer>(0, VALUE));
		proxy.setDataObjectFilter(or);
		// OR keeps items whose key is in the collection or whose value is 0, giving banana, date
		// and elder.
		assertEquals("banana,date,elder", keys(proxy));
		proxy.setDataObjectFilter(chosen);
		chosen.setEnabled(false);
		// A disabled filter lets every row through.
		assertEquals("apple,banana,date,elder", keys(proxy));
		assertEquals(keys(proxy), keys(outer));
	}

	/** D3: "!= 2" drops the object whose value is 2. */
	@Test
	public void notEqualDropsTheEqualValue() {
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(ItemManager.of("a", 1, "b", 2, "c", 3));
		// NOT_EQUAL keeps every value other than 2.
		proxy.setDataObjectFilter(new ComparableDataObjectFilter<Item, Integer>(2, LogicalOperator.NOT_EQUAL, VALUE));
		assertEquals("a,c", keys(proxy));
	}

	/** D3: a change of either filter given to the two-filter constructor refilters the proxy. */
	@Test
	public void logicalFilterFollowsItsTwoFilters() {
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(ItemManager.of("a", 1, "b", 2, "c", 3));
		final ComparableDataObjectFilter<Item, Integer> above = new ComparableDataObjectFilter<Item, Integer>(1, LogicalOperator.LESS, VALUE);
		proxy.setDataObjectFilter(new LogicalDataObjectFilter<Item>(LogicalOperator.AND, above,
				new ComparableDataObjectFilter<Item, Integer>(3, LogicalOperator.GREATER_OR_EQUAL, VALUE)));
		// Values above 1 that are also at most 3 pass, so b and c remain.
		assertEquals("b,c", keys(proxy));
		above.setFilterObject(2);
		// Changing one inner filter refilters the proxy, and once 2 must be less than the value
		// only c is left.
		assertEquals("c", keys(proxy));
	}

	/** D3: changing the inversion of a not filter refilters the proxy. */
	@Test
	public void notFilterInversionRefilters() {
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(ItemManager.of("a", 1, "b", 2));
		final NotDataObjectFilter<Item> not = new NotDataObjectFilter<Item>(new SingleDataObjectFilter<Item, Integer>(2, VALUE));
		proxy.setDataObjectFilter(not);
		assertEquals("a", keys(proxy));
		// With inversion set, the NOT filter keeps what its inner filter matches, so b replaces a.
		not.setInverted(true);
		assertEquals("b", keys(proxy));
	}

	/** D3: the elapsed time filter drops a row once it is older than the limit. */
	@Test
	public void elapsedTimeRowsExpire() throws Exception {
		// Values are epoch seconds, so old lies 100 s in the past and fresh is now.
		final int now = (int) (System.currentTimeMillis() / 1000);
		final ItemManager dm = ItemManager.of("old", now - 100, "fresh", now);
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(dm);
		final ElapsedTimeDataObjectFilter<Item> recent = new ElapsedTimeDataObjectFilter<Item>(proxy, item -> item.getValue());
		proxy.setDataObjectFilter(recent);
		// With a 3 second limit old is dropped at once, and fresh grows older than 3 s within the
		// 5 s wait, so its delete event opens the latch.
		recent.setElapsedTime(3);
		assertEquals("fresh", keys(proxy));
		final CountDownLatch gone = new CountDownLatch(1);
		proxy.addDataManagerListener(new ItemManager.Recorder() {
			@Override
			public void onDataManagerDelete(final GarnelioDataManager source, final Integer index, final Item item) {
				gone.countDown();
			}
		});
		assertTrue(gone.await(5, TimeUnit.SECONDS));
		assertEquals("", keys(proxy));
		recent.clearFilter();
	}

	/** D3: a refresh still runs after the source broke a delete/insert batch. */
	@Test
	public void refreshRunsAfterBrokenBatch() {
		final boolean[] batch = { false };
		// This subclass lets the test switch the isDeleteRemoveBatch answer, so a removal is made
		// inside a batch that is then dropped.
		final ItemManager dm = new ItemManager(0) {
			@Override
			public boolean isDeleteRemoveBatch() {
				return batch[0];
			}
		};
		dm.addDataObject(new Item("a", 1));
		dm.addDataObject(new Item("b", 2));
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(dm);
		batch[0] = true;
		dm.removeDataObjectKey("a");
		batch[0] = false;
		try {
			// After the batch flag is dropped, the next insert is expected to fail with a
			// RuntimeException.
			dm.addDataObject(new Item("c", 3));
			throw new AssertionError("broken batch accepted");
		} catch (final RuntimeException expected) {
		}
		proxy.setDataObjectFilter(null);
		// Setting a null filter refreshes the proxy from the source, which holds b and c despite
		// the failed event.
		assertEquals("b,c", keys(proxy));
	}

	/** D3: a comparable filter drops an object whose value is null. */
	@Test
	public void comparableSkipsNullValue() {
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(ItemManager.of("a", 1, "b", 2, "c", 3));
		proxy.setDataObjectFilter(new ComparableDataObjectFilter<Item, Integer>(1, LogicalOperator.LESS, new DataFilterAccessor<Item, Integer>() {
			@Override
			public Integer getValue(final Item item) {
				// Returning null for b makes the comparable filter drop it, leaving c as the only
				// value above 1.
				return item.getValue() == 2 ? null : item.getValue();
			}
		}));
		assertEquals("c", keys(proxy));
	}

	/** D3: in text mode, regex characters of the expression match literally. */
	@Test
	public void regexTextIsLiteral() throws Exception {
		final DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(ItemManager.of("a(b", 1, "ab", 2));
		final MultiRegexDataObjectFilter<Item> regex = new MultiRegexDataObjectFilter<Item>(new DataFilterAccessor<Item, String[]>() {
			@Override
			public String[] getValue(final Item item) {
				return new String[] { item.getIdentifier() };
			}
		});
		proxy.setDataObjectFilter(regex);
		// The parenthesis is matched literally, so a(b passes and ab does not.
		regex.setRegexpExpression("a(b");
		assertEquals("a(b", keys(proxy));
	}
}
