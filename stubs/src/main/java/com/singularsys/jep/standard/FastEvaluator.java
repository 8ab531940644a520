/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. The evaluator settings: with null values trapped (the default) a variable holding null
 * makes the evaluation fail, otherwise the evaluation gives null.
 */
package com.singularsys.jep.standard;

import com.singularsys.jep.Evaluator;

public class FastEvaluator implements Evaluator {
	private boolean trapNullValues = true;

	public void setTrapNullValues(final boolean trapNullValues) {
		this.trapNullValues = trapNullValues;
	}

	public boolean isTrapNullValues() {
		return trapNullValues;
	}
}
