/*
 * Checks that a copy listener makes a target manager mirror its source, doing the copy on the
 * given executor. A first-call policy binds the target to the executor's single thread, so every
 * read of the target is submitted there. The target's own starting key z must be gone after the
 * copy.
 */
package garnelio.osgi.jexlib.data.manager.listener;

import static garnelio.osgi.jexlib.data.manager.ItemManager.keys;
import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.data.manager.Item;
import garnelio.osgi.jexlib.data.manager.ItemManager;
import garnelio.osgi.jexlib.data.manager.threadpolicy.FirstCallThreadOwnerPolicy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class DataManagerCopyListenerTest {

	/** D6: the target, owned by the executor's thread, holds the source's objects and follows its changes. */
	@Test
	public void targetMirrorsSource() throws Exception {
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			final ItemManager source = ItemManager.of("a", 1, "b", 2);
			source.setThreadOwnerPolicy(null); // the first copy reads the source on the executor
			final ItemManager target = ItemManager.of("z", 0);
			target.setThreadOwnerPolicy(new FirstCallThreadOwnerPolicy());
			new DataManagerCopyListener<String, Item>(target, executor).listenTo(source);
			assertEquals("a,b", executor.submit(() -> keys(target)).get());
			source.addDataObject(new Item("c", 3));
			source.removeDataObjectKey("a");
			source.addDataObject(new Item("b", 5));
			// The replace turns the keys b,c into b=5,c. One string then checks the order, the
			// removal of a, and that the second b replaced the value 2.
			assertEquals("b=5,c", executor.submit(() -> keys(target).replace("b", "b=" + target.getDataObject("b").getValue())).get());
		} finally {
			executor.shutdown();
		}
	}
}
