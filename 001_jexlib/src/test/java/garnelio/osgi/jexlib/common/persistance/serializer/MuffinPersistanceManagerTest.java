package garnelio.osgi.jexlib.common.persistance.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * K3: a value saved as a muffin is read back by a new manager, on the javax.jnlp stand-in whose
 * muffins are files in the folder named by "jnlp.muffin.dir".
 */
public class MuffinPersistanceManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedValueIsReadBackByNewInstance() {
		// The property is set before any manager is built so that every manager here reads the
		// temporary folder. It is cleared in finally so later tests do not inherit it.
		System.setProperty("jnlp.muffin.dir", folder.getRoot().getPath());
		try {
			final MuffinPersistanceManager writer = new MuffinPersistanceManager();
			assertTrue(writer.isAvailable());
			writer.save("layout", "first");
			// a second save replaces the muffin
			writer.save("layout", "second");
			writer.save("other", Integer.valueOf(7));

			final MuffinPersistanceManager reader = new MuffinPersistanceManager();
			assertEquals("second", reader.read("layout"));
			assertEquals(Integer.valueOf(7), reader.read("other"));
			// The names are copied into a list and sorted, so the check does not depend on the
			// order getAllMuffins returns them in.
			final List<String> names = new ArrayList<String>(reader.getAllMuffins());
			Collections.sort(names);
			assertEquals(Arrays.asList("layout", "other"), names);

			reader.delete("layout");
			// A third manager does the read, so the delete must have reached the folder and not
			// just the reader.
			assertNull(new MuffinPersistanceManager().read("layout"));
		} finally {
			System.clearProperty("jnlp.muffin.dir");
		}
	}
}
