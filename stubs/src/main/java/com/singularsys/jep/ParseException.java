/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. Thrown when an expression cannot be parsed.
 */
package com.singularsys.jep;

public class ParseException extends JepException {
	private static final long serialVersionUID = 1L;

	public ParseException(final String message) {
		super(message);
	}
}
