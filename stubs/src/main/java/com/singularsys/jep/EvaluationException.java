/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. Thrown when a parsed expression cannot be evaluated.
 */
package com.singularsys.jep;

public class EvaluationException extends JepException {
	private static final long serialVersionUID = 1L;

	public EvaluationException(final String message) {
		super(message);
	}
}
