/*
 * Defines a fixed set of data flavors: HTML and plain text as String, Reader or InputStream,
 * JVM-local references to a String or a Collection, and the standard string flavor. Each
 * DataFlavor is built once, when the constant is created. The static getters group the flavors
 * into text, plain-text and HTML arrays, each built on its first request.
 */
package garnelio.osgi.jexlib.common.swing.transfer;

import java.awt.datatransfer.DataFlavor;

public enum BasicDataFlavor {

	HTML_STRING("text/html;class=java.lang.String"),

	HTML_READER("text/html;class=java.io.Reader"),

	HTML_INPUTSTREAM("text/html;charset=unicode;class=java.io.InputStream"),

	PLAIN_TEXT_STRING("text/plain;class=java.lang.String"),

	PLAIN_TEXT_READER("text/plain;class=java.io.Reader"),

	PLAIN_TEXT_INPUTSTREAM("text/plain;charset=unicode;class=java.io.InputStream"),

	/**
	 * The JVM-local object reference MIME type hands over the object itself within one JVM,
	 * without serializing it.
	 */
	STRING_JVM("application/x-java-jvm-local-objectref;class=java.lang.String"),

	STRING_FLAVOR(DataFlavor.stringFlavor),

	COLLECTION_JVM("application/x-java-jvm-local-objectref;class=java.util.Collection");

	private DataFlavor dataFlavor;

	private BasicDataFlavor(DataFlavor aDataFlavor) {
		this.dataFlavor = aDataFlavor;
	}

	/**
	 * The class named in the class parameter must be loadable; a ClassNotFoundException leaves
	 * this constant's flavor null, and getDataFlavor then returns null.
	 */
	private BasicDataFlavor(String aStringFlavor) {
		try {
			this.dataFlavor = new DataFlavor(aStringFlavor);
		} catch (ClassNotFoundException e) {
			this.dataFlavor = null;
		}
	}

	public DataFlavor getDataFlavor() {
		return this.dataFlavor;
	}

	@Override
	public String toString() {
		return getDataFlavor().getHumanPresentableName();
	}

	/**
	 * Lazily filled caches. Every later call returns the same array instance, so changing its
	 * elements changes what all callers see.
	 */
	private static DataFlavor[] textDataFlavor = null;
	private static DataFlavor[] plainTextDataFlavor = null;
	private static DataFlavor[] htmlTextDataFlavor = null;

	/**
	 * 
	 * @return all text flavors
	 */
	public static DataFlavor[] getAllTextDataFlavor() {
		// Takes every constant except COLLECTION_JVM, in declaration order.
		if (textDataFlavor == null) {
			textDataFlavor = new DataFlavor[] { HTML_STRING.getDataFlavor(),
					HTML_READER.getDataFlavor(),
					HTML_INPUTSTREAM.getDataFlavor(),
					PLAIN_TEXT_STRING.getDataFlavor(),
					PLAIN_TEXT_READER.getDataFlavor(),
					PLAIN_TEXT_INPUTSTREAM.getDataFlavor(),
					STRING_JVM.getDataFlavor(), STRING_FLAVOR.getDataFlavor() };
		}
		return textDataFlavor;
	}

	/**
	 * Only the three PLAIN_TEXT constants plus STRING_JVM and STRING_FLAVOR; the HTML flavors are
	 * left out.
	 */
	public static DataFlavor[] getAllPlainTextDataFlavor() {
		if (plainTextDataFlavor == null) {
			plainTextDataFlavor = new DataFlavor[] {
					PLAIN_TEXT_STRING.getDataFlavor(),
					PLAIN_TEXT_READER.getDataFlavor(),
					PLAIN_TEXT_INPUTSTREAM.getDataFlavor(),
					STRING_JVM.getDataFlavor(), STRING_FLAVOR.getDataFlavor() };
		}
		return plainTextDataFlavor;
	}

	public static DataFlavor[] getAllHTMLTextDataFlavor() {
		if (htmlTextDataFlavor == null) {
			htmlTextDataFlavor = new DataFlavor[] { HTML_STRING.getDataFlavor(),
					HTML_READER.getDataFlavor(),
					HTML_INPUTSTREAM.getDataFlavor() };
		}
		return htmlTextDataFlavor;
	}

}
