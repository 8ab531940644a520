/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. What Jep.parse gives and Jep.evaluate(Node) takes.
 */
package com.singularsys.jep.parser;

public interface Node {
}
