/*
 * Reads a numeric property at propertyPath from a PropertyObject input and applies comparison with
 * the property value first and value second. A null input, a missing property or a non-numeric
 * property gives false.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

internal class EvaluatePropertyNumberPredicateLambda(
    private val predicates: Predicates,
    private val value: Number,
    private val propertyPath: List<String>,
    private val comparison: (Double, Double) -> Boolean
) : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean =
        (input as PropertyObject?)
            ?.getProperty_(propertyPath)
            ?.let { predicates.asDouble(it) }
            ?.let { comparison(it.toDouble(), value.toDouble()) } ?: false
}
