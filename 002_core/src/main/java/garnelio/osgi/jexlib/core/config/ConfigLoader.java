/*
 * Reads a sectioned key=value text format into Category objects, keyed by lowercased section name.
 * load walks the lines in order: a header opens a new current category, lines starting with ';'
 * are skipped, include lines recursively load another file and merge its categories, and any other
 * line becomes a Property of the current category. loadFile opens a path and delegates to load.
 * The result replaces categoryMap only after the whole input has been read, and the getters then
 * serve lookups from that map.
 */
package garnelio.osgi.jexlib.core.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigLoader implements IConfiguration {

	/**
	 * Package-visible so that Property logs its default-value fallbacks through the same logger.
	 */
	final static Logger LOGGER = LoggerFactory.getLogger(ConfigLoader.class);

	public final static String DATE = "yyyy-MM-dd";
	public final static String TIME = "HH:mm:ss";
	public final static String DATETIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Shared by Property's getDate, getTime and getDateTime, so every date value in a file must
	 * use these layouts.
	 */
	public final static DateFormat DATE_FORMAT = new SimpleDateFormat(DATE);
	public final static DateFormat TIME_FORMAT = new SimpleDateFormat(TIME);
	public final static DateFormat DATETIME_FORMAT = new SimpleDateFormat(DATETIME);
	public final static String NOW = "now";

	public Map<String, ICategory> categoryMap = new HashMap<>();

	/**
	 * Matches a whole trimmed line such as "[Server]"; the group captures the text between the
	 * brackets.
	 */
	static final Pattern CATEGORY = Pattern.compile("^\\[(.*?)\\]$");
	static final String LINE_DISABLED = ";";
	/**
	 * A category whose name starts with this prefix, such as "[_old]", is still loaded but reports
	 * isEnabled false.
	 */
	static final String CATEGORY_DISABLED = "_";
	/**
	 * Recognised only after a category header, because include lines are tested inside the branch
	 * that needs a current category.
	 */
	static final Pattern INCLUDE_FILE = Pattern.compile("^#include <(.*?)>$");
	/**
	 * Used by Property to expand placeholders such as "${DATE.0|0|-1.yyyyMMdd}" inside values.
	 */
	static final Pattern DYNAMIC_VALUE = Pattern.compile("\\$\\{(.*?)\\}");

	public void loadFile(final File file) throws IOException {
		this.loadFile(file.getPath());
	}

	public void load(final Reader inReader) throws IOException {

		LOGGER.info("Start loading ...");

		final BufferedReader reader = new BufferedReader(inReader);

		// Built separately and assigned at the end, so an exception thrown while reading leaves
		// the previous categoryMap in place.
		final Map<String, ICategory> localCategoryMap = new HashMap<>();

		String line = null;
		Category category = null;

		// One-based line number used only in log messages; it is advanced on every path, including
		// blank and comment lines.
		int lineIndex = 1;

		while ((line = reader.readLine()) != null) {

			final String trimmedLine = line.trim();
			final Matcher matchCategory = CATEGORY.matcher(trimmedLine);

			if (trimmedLine.length() == 0) {
				lineIndex++;
				continue;
			}

			// find category ?
			if (matchCategory.find()) {
				final String categoryName = matchCategory.group(1).trim().toLowerCase();
				category = new Category(categoryName, !categoryName.startsWith(CATEGORY_DISABLED));
				// A repeated header replaces the earlier category in the map, and properties that
				// follow go into the new one.
				if (localCategoryMap.put(categoryName, category) != null)
					LOGGER.warn("(" + lineIndex + ") Category" + " [" + categoryName + "] is duplicated ! Only last declared category is taken into account.");

			}
			// line comment: ignored
			else if (trimmedLine.startsWith(LINE_DISABLED)) {
			}
			// property ?
			else {
				if (category != null) {
					final Matcher matchIncludeFile = INCLUDE_FILE.matcher(trimmedLine);

					if (matchIncludeFile.find()) {
						final String includeFile = matchIncludeFile.group(1).trim();

						// A fresh loader reads the included file, and its categories overwrite any
						// same-named ones read so far.
						final ConfigLoader configLoader = new ConfigLoader();
						LOGGER.info("-> Merging data from {}", includeFile);
						configLoader.loadFile(includeFile);
						localCategoryMap.putAll(configLoader.getCategoryMap());

					} else {
						// The limit of 2 splits only at the first '=', so "url=a=b" gives the key
						// "url" and the value "a=b".
						final String[] propertyGroup = trimmedLine.split("=", 2);

						if (propertyGroup.length == 0) {
							LOGGER.warn("({}) Property <{}> in Category [{}] is empty !", lineIndex, trimmedLine, category.getCategoryName());
						}

						// simple line ?
						if (propertyGroup.length == 1) {
							LOGGER.warn("({}) Property <{}> in Category [{}] is not a { Key = Value } property !", lineIndex, trimmedLine, category.getCategoryName());
						}
						// add property to category
						else {
							final String key = propertyGroup[0].trim().toLowerCase();
							final String value = propertyGroup[1].trim();
							category.addProperty(new Property(key, value));
							LOGGER.trace("({}) Property <{}={}> found in Category [{}]", lineIndex, key, value, category.getCategoryName());
						}
					}
				} else {
					LOGGER.warn("({}) Property <{}> is not in a Category !", lineIndex, trimmedLine);
				}
			}

			lineIndex++;

		}

		LOGGER.info("Finish loading !");

		// Published only after the whole input has been consumed.
		this.categoryMap = localCategoryMap;

	}

	public void loadFile(final String fileName) throws IOException {

		try {
			LOGGER.info("Reading configuration from {}", fileName);
			final Path path = Paths.get(fileName);
			// Bytes are decoded as ISO-8859-1, so every byte maps to one character and decoding
			// never fails.
			try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.ISO_8859_1)) {
				this.load(reader);
			}

		} catch (final Throwable exp) {
			LOGGER.error("Unable to load configuration from {}", fileName, exp);
			throw exp;
		}

	}

	@Override
	public ICategory getCategory(final String simpleName) {
		// Names are normalised the same way as headers, and an unknown name returns null.
		return this.categoryMap.get(simpleName.trim().toLowerCase());
	}

	@Override
	public int getCategoryCount() {
		return this.categoryMap.size();
	}

	@Override
	public Collection<String> getCategories() {
		return Collections.unmodifiableCollection(this.categoryMap.keySet());
	}

	@Override
	public Map<String, ICategory> getCategoryMap() {
		return Collections.unmodifiableMap(this.categoryMap);
	}

}
