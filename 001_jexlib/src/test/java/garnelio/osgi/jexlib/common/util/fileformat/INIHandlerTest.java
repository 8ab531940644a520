/*
 * Writes an INI file, loads it with INIHandler, changes values, saves, and loads the file again
 * with a second handler to check what was written.
 */
package garnelio.osgi.jexlib.common.util.fileformat;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class INIHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadSetSaveReadBack() throws Exception {
		final File file = folder.newFile("app.ini");
		// The content covers spaces around key and value, a value with brackets, a value holding
		// '=', a blank line and a section with no keys.
		Files.write(file.toPath(), "[main]\n name = demo \nmask=[a-z]+\nurl=a=b\n\n[empty]\n[db]\nuser=sa\n".getBytes("UTF-8"));
		final INIHandler handler = new INIHandler(file.getPath());
		handler.loadSections();
		assertEquals("demo", handler.getProperty("main", "name"));
		assertEquals("[a-z]+", handler.getProperty("main", "mask"));
		assertEquals("a=b", handler.getProperty("main", "url"));
		handler.setProperty("db", "user", "admin");
		handler.setProperty("ui", "theme", "dark");
		handler.saveSections();

		final INIHandler reread = new INIHandler(file.getPath());
		reread.loadSections();
		assertEquals("admin", reread.getProperty("db", "user"));
		assertEquals("dark", reread.getProperty("ui", "theme"));
		assertEquals("demo", reread.getProperty("main", "name"));
		// A key missing from a section that has no keys must read as an empty string, not null.
		assertEquals("", reread.getProperty("empty", "any"));
	}
}
