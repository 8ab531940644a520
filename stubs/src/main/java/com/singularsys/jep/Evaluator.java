/*
 * Stand-in for the Jep 3 expression parser API (com.singularsys.jep), which no registry serves;
 * the arithmetic is handed on to exp4j. The evaluator type given by Jep.getEvaluator().
 */
package com.singularsys.jep;

/**
 * This stub declares no methods, unlike Jep's Evaluator, which evaluates nodes.
 */
public interface Evaluator {
}
