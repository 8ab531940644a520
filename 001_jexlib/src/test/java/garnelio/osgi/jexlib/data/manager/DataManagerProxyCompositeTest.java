package garnelio.osgi.jexlib.data.manager;

import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;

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
		assertEquals("b2", composite.getDataObjectKeyAt(4));

		first.addDataObject(issue("a4"));
		assertEquals(6, composite.getDataObjectCount());
		assertEquals("a4", composite.getDataObjectAt(3).getIdentifier());
		assertEquals(4, composite.getDataObjectKeyIndex("b1"));
		second.removeDataObjectKey("b1");
		assertEquals("b2", composite.getDataObjectKeyAt(4));
	}

	private static IssueDM<String> manager(String... keys) {
		final IssueDM<String> manager = new IssueDM<String>();
		for (String key : keys) {
			manager.addDataObject(issue(key));
		}
		return manager;
	}

	private static IssueDO<String> issue(String key) {
		return new IssueDO<String>(key, key, null, null, null, null);
	}
}
