/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. Variable names may hold characters exp4j refuses (dots,
 * '$'): each is given an exp4j-safe name inside the parsed node. Numbers, Booleans (1 / 0) and
 * numeric strings are accepted as values; the result is a Double. With assignment allowed,
 * "name = expression" stores the result in the variable table.
 */
package com.singularsys.jep;

import com.singularsys.jep.parser.Node;
import com.singularsys.jep.standard.FastEvaluator;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

/**
 * Rewrites an expression into exp4j form. When assignment is allowed, a leading "name =" is split
 * off first. Numbers and function names are copied as they are, and every other name becomes v_0,
 * v_1 and so on by first appearance, so "a.b + a.b*x" gives "v_0 + v_0*v_1". Evaluation reads each
 * name from the variable table, or from the factory default when the table lacks it, and returns a
 * Double or null. Jep builds its own node tree and has comparison and logical operators; this stub
 * understands only exp4j's arithmetic operators and functions.
 */
public class Jep {
	private static final Pattern ASSIGNMENT = Pattern.compile("\\s*([\\p{L}_$][\\p{L}\\p{N}_$.]*)\\s*=(?!=)(.*)", Pattern.DOTALL);

	private final VariableTable variableTable = new VariableTable();
	private final VariableFactory variableFactory = new VariableFactory();
	private final FastEvaluator evaluator = new FastEvaluator();
	private boolean allowAssignment = false;
	private boolean allowUndeclared = true;
	private ParsedNode lastNode;

	/** A parsed expression: the exp4j expression and the names given to its variables. */
	private static final class ParsedNode implements Node {
		private final Expression expression;
		/** Variable name as written -> name inside the exp4j expression. */
		private final Map<String, String> variables;
		private final String assignedName;

		private ParsedNode(final Expression expression, final Map<String, String> variables, final String assignedName) {
			this.expression = expression;
			this.variables = variables;
			this.assignedName = assignedName;
		}
	}

	public Node parse(final String expression) throws ParseException {
		if (expression == null) {
			throw new ParseException("No expression to parse");
		}
		String text = expression;
		String assignedName = null;
		if (allowAssignment) {
			final Matcher matcher = ASSIGNMENT.matcher(text);
			if (matcher.matches()) {
				assignedName = matcher.group(1);
				text = matcher.group(2);
			}
		}
		final Map<String, String> variables = new LinkedHashMap<String, String>();
		final StringBuilder translated = new StringBuilder();
		final int length = text.length();
		int i = 0;
		while (i < length) {
			final char c = text.charAt(i);
			final int start = i;
			if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(text.charAt(i + 1)))) {
				// a number, with its exponent if any, is copied as it is
				while (i < length && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
					i++;
				}
				if (i < length && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
					int j = i + 1;
					if (j < length && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
						j++;
					}
					if (j < length && Character.isDigit(text.charAt(j))) {
						i = j;
						while (i < length && Character.isDigit(text.charAt(i))) {
							i++;
						}
					}
				}
				translated.append(text, start, i);
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				while (i < length && (Character.isLetterOrDigit(text.charAt(i)) || "_$.".indexOf(text.charAt(i)) >= 0)) {
					i++;
				}
				final String name = text.substring(start, i);
				int next = i;
				while (next < length && Character.isWhitespace(text.charAt(next))) {
					next++;
				}
				if (next < length && text.charAt(next) == '(') {
					// a function name goes to exp4j unchanged
					translated.append(name);
				} else {
					String inner = variables.get(name);
					if (inner == null) {
						if (!allowUndeclared && !variableTable.contains(name)) {
							throw new ParseException("Unrecognized symbol \"" + name + "\"");
						}
						inner = "v_" + variables.size();
						variables.put(name, inner);
					}
					translated.append(inner);
				}
			} else {
				translated.append(c);
				i++;
			}
		}
		try {
			final Expression built = new ExpressionBuilder(translated.toString()).variables(new HashSet<String>(variables.values())).build();
			final ValidationResult validation = built.validate(false);
			if (!validation.isValid()) {
				throw new ParseException("Cannot parse \"" + expression + "\": " + validation.getErrors());
			}
			lastNode = new ParsedNode(built, variables, assignedName);
			return lastNode;
		} catch (final RuntimeException e) {
			throw new ParseException("Cannot parse \"" + expression + "\": " + e.getMessage());
		}
	}

	/** Evaluates the last parsed expression. */
	public Object evaluate() throws EvaluationException {
		return evaluate(lastNode);
	}

	public Object evaluate(final Node node) throws EvaluationException {
		if (!(node instanceof ParsedNode)) {
			throw new EvaluationException("No parsed expression to evaluate");
		}
		final ParsedNode parsed = (ParsedNode) node;
		Double result = null;
		boolean nullValue = false;
		for (final Map.Entry<String, String> variable : parsed.variables.entrySet()) {
			final String name = variable.getKey();
			final Object value = variableTable.contains(name) ? variableTable.get(name) : variableFactory.getDefaultValue();
			if (value == null) {
				if (evaluator.isTrapNullValues()) {
					throw new EvaluationException("Variable \"" + name + "\" has a null value");
				}
				nullValue = true;
			} else {
				parsed.expression.setVariable(variable.getValue(), toDouble(name, value));
			}
		}
		if (!nullValue) {
			try {
				result = parsed.expression.evaluate();
			} catch (final RuntimeException e) {
				throw new EvaluationException(e.getMessage());
			}
		}
		if (parsed.assignedName != null) {
			variableTable.put(parsed.assignedName, result);
		}
		return result;
	}

	private static double toDouble(final String name, final Object value) throws EvaluationException {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1d : 0d;
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (final NumberFormatException e) {
				// reported below
			}
		}
		throw new EvaluationException("Variable \"" + name + "\" is not a number: " + value);
	}

	public void addVariable(final String name, final Object value) throws JepException {
		variableTable.put(name, value);
	}

	public void setAllowAssignment(final boolean allowAssignment) {
		this.allowAssignment = allowAssignment;
	}

	public void setAllowUndeclared(final boolean allowUndeclared) {
		this.allowUndeclared = allowUndeclared;
	}

	public Evaluator getEvaluator() {
		return evaluator;
	}

	public VariableFactory getVariableFactory() {
		return variableFactory;
	}

	public VariableTable getVariableTable() {
		return variableTable;
	}
}
