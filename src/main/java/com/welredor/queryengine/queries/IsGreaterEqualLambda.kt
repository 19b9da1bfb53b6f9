/*
 * True when field converts to a number at or above threshold, so 5 passes a threshold of 5.
 * Unconvertible input gives false.
 */
package com.welredor.queryengine.queries

internal class IsGreaterEqualLambda(
    private val predicates: Predicates,
    private val threshold: Double
) : (Any?) -> Boolean {

    override fun invoke(field: Any?): Boolean =
        predicates.asDouble(field)?.let { it.toDouble() >= threshold } ?: false
}
