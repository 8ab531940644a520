/*
 * Checks the file-backed persistence managers against a temporary folder. Each value saved through
 * one FilePersistanceManager is read back by a new instance on the same file, so a passing test
 * shows the data reached the file and was not only kept in memory. Deletion is checked the same
 * way. So are two things about MultiPersistanceManager: it skips a manager that reports itself
 * unavailable, and it holds writes back until commit when auto-commit is off.
 */
package garnelio.osgi.jexlib.common.persistance.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistanceManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileValueIsReadBackByNewInstance() throws Exception {
		// The file does not exist yet in the fresh folder, so the first save has to create it for
		// the later reread to find anything.
		final File file = new File(folder.getRoot(), "settings.xml");
		final FilePersistanceManager manager = new FilePersistanceManager(file);
		manager.save("user", "alice");
		manager.save("theme", "dark");
		// Deleting after saving checks that the removal reaches the file as well, since the new
		// instance must return null for the key.
		manager.delete("theme");
		final FilePersistanceManager reread = new FilePersistanceManager(file);
		assertEquals("alice", reread.read("user"));
		assertNull(reread.read("theme"));
	}

	@Test
	public void multiUsesFirstAvailableAndHoldsUntilCommit() throws Exception {
		// This path sits under folders that were never created, and the manager is asserted to
		// report itself unavailable, so the multi manager has to fall through to the next one.
		final FilePersistanceManager unavailable = new FilePersistanceManager(new File(folder.getRoot(), "missing/dir/x.xml"));
		assertFalse(unavailable.isAvailable());
		final File file = new File(folder.getRoot(), "multi.xml");
		final MultiPersistanceManager<String, java.io.Serializable> multi = new MultiPersistanceManager<String, java.io.Serializable>(unavailable,
				new FilePersistanceManager(file));
		// With auto-commit off, save only stages the value. The read right after, from a separate
		// manager on the same file, must find nothing until commit writes it.
		multi.setAutoCommit(false);
		multi.save("window", "maximized");
		assertNull(new FilePersistanceManager(file).read("window"));
		multi.commit();
		assertEquals("maximized", new FilePersistanceManager(file).read("window"));
	}

	/** K3: a new manager on the same file reads back a String, an int, a Color and a Rectangle. */
	@Test
	public void valuesOfAnyTypeAreReadBackByNewInstance() throws Exception {
		final File file = new File(folder.getRoot(), "values.xml");
		final FilePersistanceManager manager = new FilePersistanceManager(file);
		manager.save("name", "carol");
		manager.save("age", 12);
		// Equality after rereading compares every field, for example the three colour components
		// here and the four rectangle bounds below.
		manager.save("color", new Color(10, 20, 30));
		manager.save("bounds", new Rectangle(1, 2, 300, 200));
		final FilePersistanceManager reread = new FilePersistanceManager(file);
		assertEquals("carol", reread.read("name"));
		// read returns an object, so assertEquals boxes 12 to Integer and the value must come back
		// as an Integer, not as another numeric type.
		assertEquals(12, reread.read("age"));
		assertEquals(new Color(10, 20, 30), reread.read("color"));
		assertEquals(new Rectangle(1, 2, 300, 200), reread.read("bounds"));
	}
}
