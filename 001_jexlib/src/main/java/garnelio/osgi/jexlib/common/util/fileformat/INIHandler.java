/*
 * Keeps INI data in memory as a map from section name to a key/value map, bound to one file name.
 * loadSections parses the file and merges its sections into the map, the property methods read and
 * change it, and saveSections rewrites the whole file from it. The file is touched only by those
 * two methods. Section and key order on save follows HashMap iteration, not the file's order.
 */
package garnelio.osgi.jexlib.common.util.fileformat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class INIHandler {

	private String filename;
	private Map<String, Map<String, String>> sectionMaps;
	/**
	 * Only written by setProperty when it creates a section; no other method reads it.
	 */
	private Map<String, String> newPairMap;

	public INIHandler(final String filename) {
		this.filename = filename;
		sectionMaps = new HashMap<String, Map<String, String>>();
	}

	/**
	 * Returns "" when the section is absent, but null when the section exists without the key,
	 * since HashMap.get gives null.
	 */
	public String getProperty(final String section, final String name) {
		String value = "";
		final Map<String, String> hMap = sectionMaps.get(section);
		if (hMap != null)
			value = hMap.get(name);
		return value;
	}

	/**
	 * Creates the section on first use; a later call with the same section and name overwrites the
	 * value.
	 */
	public void setProperty(final String section, final String name, final String value) {
		final Map<String, String> hMap = sectionMaps.get(section);
		if (hMap == null) {
			newPairMap = new HashMap<String, String>();
			newPairMap.put(name, value);
			sectionMaps.put(section, newPairMap);
		} else
			hMap.put(name, value);
	}

	/**
	 * Unknown sections or keys are ignored; a section left empty is still saved as a bare header.
	 */
	public void removeProperty(final String section, final String name) {
		final Map<String, String> map = sectionMaps.get(section);
		if (map != null)
			map.remove(name);
	}

	/**
	 * Truncates and rewrites the file as a "[name]" line per section, then one "key=value" line
	 * per entry; an IOException comes back wrapped in a RuntimeException.
	 */
	public void saveSections() {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(filename));
			try {
				String section;
				Map<String, String> map;

				final Iterator<String> iterator = sectionMaps.keySet().iterator();

				while (iterator.hasNext()) {
					section = iterator.next();
					bufferedWriter.write("[" + section + "]");
					bufferedWriter.newLine();
					map = sectionMaps.get(section);

					for (final String key : map.keySet()) {
						final String value = map.get(key);
						bufferedWriter.write(key + "=" + value);
						bufferedWriter.newLine();
					}
				}
			} catch (final NullPointerException e) {
			}
		} catch (final IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			try {
				if (bufferedWriter != null)
					bufferedWriter.close();
			} catch (final Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Merges rather than clears: a section in both the map and the file is replaced whole by the
	 * file's version, and read errors are rethrown as IOException.
	 */
	public void loadSections() throws IOException {
		BufferedReader bufferedReader = null;

		try {
			String section = null;
			String line = null;
			Map<String, String> map = null;

			String name;
			String value;

			bufferedReader = new BufferedReader(new FileReader(filename));

			while ((line = bufferedReader.readLine()) != null) {

				// A line starting with "[" is taken as a section header.
				if (!line.trim().startsWith("[")) {
					// Whitespace-only lines are skipped.
					if (line.trim().length() > 0) {
						line = line.trim();
						// Splits at the first "=", so " host = a=b " gives name "host" and value
						// "a=b"; a line without "=" becomes a key with value "".
						if (line.indexOf("=") > -1) {
							name = line.substring(0, line.indexOf("=")).trim();
							value = line.substring(line.indexOf("=") + 1, line.length()).trim();
						} else {
							name = line.trim();
							value = "";
						}
						// Pairs before the first header are dropped because map is still null.
						if (map != null)
							map.put(name, value);
					}
				} else {
					// Stores the finished section before starting the next; an empty section is
					// never stored, and a repeated header replaces the earlier map.
					if ((map != null) && (map.size() != 0))
						sectionMaps.put(section, map);

					line = line.trim();
					// Drops the first and last characters, so "[main]" gives "main".
					section = line.substring(1, line.length() - 1);
					map = new HashMap<String, String>();
				}
			}

			// The last section has no following header, so it is stored here.
			if ((map != null) && (map.size() != 0))
				sectionMaps.put(section, map);

		} catch (final IOException ex) {
			throw ex;
		} finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (final Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}
}
