/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. Holds the value an undeclared variable takes.
 */
package com.singularsys.jep;

public class VariableFactory {
	private Object defaultValue;

	public void setDefaultValue(final Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	Object getDefaultValue() {
		return defaultValue;
	}
}
