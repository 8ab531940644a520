/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. Base of the parser's checked exceptions.
 */
package com.singularsys.jep;

public class JepException extends Exception {
	private static final long serialVersionUID = 1L;

	public JepException(final String message) {
		super(message);
	}
}
