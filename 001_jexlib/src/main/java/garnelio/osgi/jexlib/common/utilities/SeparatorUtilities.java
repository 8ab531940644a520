/*
 * Holds the decimal, column and line separators as mutable statics, chosen once at class load from
 * the JVM's user language and line-separator properties.
 */
package garnelio.osgi.jexlib.common.utilities;

public class SeparatorUtilities {
	
	public static char DECIMAL_SEPARATOR = '.';
	public static char COLUMN_SEPARATOR = ',';
	public static String LINE_SEPARATOR;
	
	static {
		String lang = System.getProperty("user.language");

		// Only en and fr are matched; any other language keeps the initial values, '.' and ','.
		if (lang.equals("en")){
			DECIMAL_SEPARATOR = '.';
			COLUMN_SEPARATOR = ',';
		}
		else if (lang.equals("fr")){
			DECIMAL_SEPARATOR = ',';
			COLUMN_SEPARATOR = ';';
		}

		LINE_SEPARATOR = System.getProperty("line.separator");
	}
	
}
