/*
 * Stores one key/value entry and converts its text on demand. The constructor lowercases the key
 * and expands DATE placeholders in the value once, so every getter reads the expanded text. The
 * typed getters parse with the standard valueOf methods or with the shared formats in
 * ConfigLoader. Each defaulting overload wraps its strict counterpart, catches any Throwable, logs
 * it and returns the given default.
 */
package garnelio.osgi.jexlib.core.config;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class Property implements IProperty {

	private final String key;
	private final String value;

	public Property(final String key, final String value) {
		this.key = key.trim().toLowerCase();
		if (value != null) {
			// Placeholders are resolved at construction, so a DATE placeholder reflects the moment
			// the file was loaded, not the moment it is read.
			this.value = this.parseValues(value);
		} else {
			this.value = null;
		}
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public Boolean getBoolean() {
		if (this.value != null) {
			// The match is exact and case-sensitive: "yes" gives true, but "Yes" falls through to
			// the IllegalArgumentException.
			switch (this.value) {
				case "true":
				case "yes":
				case "y":
				case "oui":
				case "1":
					return true;
				case "false":
				case "no":
				case "n":
				case "non":
				case "0":
					return false;
			}
			throw new IllegalArgumentException("Unknown value <" + this.value + "> instead of boolean (true/yes/y/oui/1, false/no/n/non/0)");
		} else {
			throw new NullPointerException("Empty value found instead of boolean (true/false)");
		}
	}

	@Override
	public Boolean getBoolean(final boolean defaultBoolean) {
		try {
			// A null value, an unknown word and any other failure all give the default.
			return this.getBoolean();
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get Boolean value for key <" + this.key + ">, use default value <" + defaultBoolean + ">", exp.getMessage());
			return defaultBoolean;
		}
	}

	@Override
	public Long getLong() {
		return Long.valueOf(this.value);
	}

	@Override
	public Long getLong(final Long min, final Long max) {
		// A null value or non-numeric text makes valueOf throw NumberFormatException before the
		// range checks run.
		final Long returnedLong = Long.valueOf(this.value);

		// The bounds are inclusive. With min 1, max 10 and the value "12", the second check throws
		// the "above" message.
		if (min != null && returnedLong < min) {
			throw new IllegalArgumentException("Long value is below allowed range (" + returnedLong + " < " + min + ")");
		}

		if (max != null && returnedLong > max) {
			throw new IllegalArgumentException("Long value is above allowed range (" + returnedLong + " > " + max + ")");
		}

		return returnedLong;
	}

	@Override
	public Long getLong(final long defaultLong) {
		try {
			return this.getLong();
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get Long value for key <" + this.key + ">, use default value <" + defaultLong + ">", exp.getMessage());
			return defaultLong;
		}
	}

	@Override
	public Long getLong(final long defaultLong, final Long min, final Long max) {
		try {
			return this.getLong(min, max);
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get Long value for key <" + this.key + ">, use default value <" + defaultLong + ">", exp.getMessage());
			return defaultLong;
		}
	}

	@Override
	public Double getDouble() {
		return Double.valueOf(this.value);
	}

	@Override
	public Double getDouble(final Double min, final Double max) {
		// The bounds are inclusive. The text "NaN" passes both checks, because every comparison
		// with NaN is false.
		final Double returnedDouble = Double.valueOf(this.value);

		if (min != null && returnedDouble < min) {
			throw new IllegalArgumentException("Double value is below allowed range (" + returnedDouble + " < " + min + ")");
		}

		if (max != null && returnedDouble > max) {
			throw new IllegalArgumentException("Double value is above allowed range (" + returnedDouble + " > " + max + ")");
		}

		return returnedDouble;
	}

	@Override
	public Double getDouble(final double defaultDouble) {
		try {
			return this.getDouble();
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get Double value for key <" + this.key + ">, use default value <" + defaultDouble + ">", exp.getMessage());
			return defaultDouble;
		}
	}

	@Override
	public Double getDouble(final double defaultDouble, final Double min, final Double max) {
		try {
			return this.getDouble(min, max);
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get Double value for key <" + this.key + ">, use default value <" + defaultDouble + ">", exp.getMessage());
			return defaultDouble;
		}
	}

	@Override
	public Date getDate() throws ParseException {
		// DateFormat.parse may stop before the end of the text, so trailing characters after a
		// valid "yyyy-MM-dd" are not rejected.
		return ConfigLoader.DATE_FORMAT.parse(this.value);
	}

	@Override
	public Date getDate(final Date defaultDate) {
		try {
			return this.getDate();
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get Date value for key <" + this.key + ">, use default value <" + defaultDate + ">", exp.getMessage());
			return defaultDate;
		}
	}

	@Override
	public Date getTime() throws ParseException {
		return ConfigLoader.TIME_FORMAT.parse(this.value);
	}

	@Override
	public Date getTime(final Date defaultTime) {
		try {
			return this.getTime();
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get Time value for key <" + this.key + ">, use default value <" + defaultTime + ">", exp.getMessage());
			return defaultTime;
		}
	}

	@Override
	public Date getDateTime() throws ParseException {
		return ConfigLoader.DATETIME_FORMAT.parse(this.value);
	}

	@Override
	public Date getDateTime(final Date defaultDate) {
		try {
			return this.getDateTime();
		} catch (final Throwable exp) {
			ConfigLoader.LOGGER.info("Unable to get DateTime value for key <" + this.key + ">, use default value <" + defaultDate + ">", exp.getMessage());
			return defaultDate;
		}
	}

	@Override
	public File getFile() {
		// A null value gives a null File rather than an exception.
		if (this.value != null) {
			return new File(this.value);
		}
		return null;
	}

	/**
	 * Copies the text between matches unchanged and replaces each ${...} placeholder. Only the
	 * DATE form produces output; a placeholder with any other prefix is dropped.
	 */
	private final String parseValues(final String value) {
		final Scanner parseScan = new Scanner(value);

		MatchResult parseResult;
		StringBuffer out = new StringBuffer();
		String output;

		int startIndex = 0;
		int endIndex = 0;
		String parsedOutput;

		while (true) {

			// findInLine scans the value from the current position and returns null once no
			// placeholder remains, which ends the loop.
			if ((output = parseScan.findInLine(ConfigLoader.DYNAMIC_VALUE)) == null)
				break;

			parseResult = parseScan.match();
			startIndex = parseResult.start();
			// Appends the literal text between the end of the previous match and the start of this
			// one.
			out.append(value.substring(endIndex, startIndex));

			endIndex = parseResult.end();
			parsedOutput = parseResult.group(1);

			// The limit of 3 keeps any dots after the second one inside the pattern part, so
			// "DATE.0|0|0.dd.MM.yyyy" keeps "dd.MM.yyyy" as the pattern.
			final String[] datas = parsedOutput.split("\\.", 3);

			// ${DATE.years|months|days.pattern} -> current date shifted, formatted with pattern
			switch (datas[0].toUpperCase()) {
				case "DATE":
					// The middle part must hold three signed integers separated by '|', for years,
					// months and days. "0|-1|0" means one month earlier.
					final String[] change = datas[1].split("\\|", 3);
					final Integer yearChangeValue = Integer.valueOf(change[0]);
					final Integer monthChangeValue = Integer.valueOf(change[1]);
					final Integer dayChangeValue = Integer.valueOf(change[2]);

					// The offsets are applied to the current time, years first, then months, then
					// days.
					final Calendar cal = Calendar.getInstance();
					cal.add(Calendar.YEAR, yearChangeValue);
					cal.add(Calendar.MONTH, monthChangeValue);
					cal.add(Calendar.DATE, dayChangeValue);

					final DateFormat df = new SimpleDateFormat(datas[2]);
					out.append(df.format(cal.getTime()));
					break;
			}
		}

		// Appends the text after the last placeholder, or the whole value when it contains none.
		out.append(value.substring(endIndex));
		return out.toString();
	}

}
