/*
 * Resolves the property at propertyPath through predicates and tests it with predicate. A null
 * resolved value gives false without calling predicate.
 */
package com.welredor.queryengine.queries

internal class EvaluatePropertyPredicateLambda(
    private val predicates: Predicates,
    private val propertyPath: List<*>,
    private val predicate: (Any?) -> Boolean
) : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean = predicates.resolveProperty(input, propertyPath)?.let { predicate(it) } ?: false
}
