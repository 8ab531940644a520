/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. The variables of one Jep instance, by their names as written in the expressions.
 */
package com.singularsys.jep;

import java.util.HashMap;
import java.util.Map;

public class VariableTable {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void clear() {
		values.clear();
	}

	boolean contains(final String name) {
		return values.containsKey(name);
	}

	Object get(final String name) {
		return values.get(name);
	}

	void put(final String name, final Object value) {
		values.put(name, value);
	}
}
