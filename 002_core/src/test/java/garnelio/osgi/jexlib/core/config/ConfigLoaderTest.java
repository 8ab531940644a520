/*
 * Tests an INI-style loader: comment lines, bracketed category names matched regardless of case
 * and surrounding spaces, key-value lines, typed getters with defaults, date placeholders in
 * values, and an include of another file. A category whose name starts with an underscore is
 * loaded but reported as disabled.
 */
package garnelio.osgi.jexlib.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigLoaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** D9: typed values, categories and ${DATE...} placeholders from an INI-style text and file. */
	@Test
	public void typedValuesFromIniText() throws Exception {
		final ConfigLoader config = new ConfigLoader();
		config.load(new StringReader("; comment\n[ Server ]\nPort = 8080\nRatio=0.25\nSecure = oui\nurl = a=b\n"
				+ "stamp = 2024-01-05 10:20:30\nfile = log-${DATE.0|0|0.yyyyMM}.txt\nno value line\n[_Old]\nport=1\n"));
		// Only Server and _Old count as categories, and neither the comment nor the line without
		// an equals sign adds one.
		assertEquals(2, config.getCategoryCount());
		final ICategory server = config.getCategory("SERVER");
		assertTrue(server.isEnabled());
		assertFalse(config.getCategory("_old").isEnabled());
		// The key is found though the text writes it as Port, and 8080 comes back as a Long from
		// the three-argument getter.
		assertEquals(Long.valueOf(8080), server.getProperty("PORT", true).getLong(0L, 1L, 65535L));
		assertEquals(0.25, server.getProperty("ratio", true).getDouble(), 0);
		assertTrue(server.getProperty("secure", true).getBoolean());
		// Only the first equals sign splits the line, so url keeps "a=b" as its value.
		assertEquals("a=b", server.getProperty("url", true).getValue());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-05 10:20:30"), server.getProperty("stamp", true).getDateTime());
		// The placeholder is replaced by the current date formatted with the pattern after the
		// dot, so the expected name is built from the current year and month.
		assertEquals("log-" + new SimpleDateFormat("yyyyMM").format(new Date()) + ".txt", server.getProperty("file", true).getValue());
		// A non-mandatory lookup of an absent key still returns an object whose getter falls back
		// to the given default.
		assertEquals(Long.valueOf(7), server.getProperty("missing", false).getLong(7));
		try {
			// With true the property is mandatory, and an absent one ends in the
			// NullPointerException that the catch below expects.
			server.getProperty("missing", true);
			throw new AssertionError("missing mandatory property accepted");
		} catch (final NullPointerException expected) {
		}

		final File included = folder.newFile("db.ini");
		Files.write(included.toPath(), "[db]\nsize=3\n".getBytes(StandardCharsets.ISO_8859_1));
		final File main = folder.newFile("main.ini");
		Files.write(main.toPath(), ("[app]\n#include <" + included.getAbsolutePath() + ">\nname=x\n").getBytes(StandardCharsets.ISO_8859_1));
		// The second load adds to the same loader, and the file named in the include brings its db
		// category in beside app.
		config.loadFile(main);
		assertEquals(Long.valueOf(3), config.getCategory("db").getProperty("size", true).getLong());
		assertEquals("x", config.getCategory("app").getProperty("name", true).getValue());
	}

	/** D9: a date-only property is read as a date. */
	@Test
	public void dateOnlyProperty() throws Exception {
		final ConfigLoader config = new ConfigLoader();
		config.load(new StringReader("[run]\nstart = 2024-03-15\n"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-15"), config.getCategory("run").getProperty("start", true).getDate());
	}
}
