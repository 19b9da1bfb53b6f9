/*
 * Reads the property at propertyPath from a PropertyObject input and hands it, with predicate, to
 * predicates.anyMatches. A null input or a missing property gives false.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

internal class PropertyContainsLambda(
    private val predicates: Predicates,
    private val propertyPath: List<*>,
    private val predicate: (Any?) -> Boolean
) : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean = (input as PropertyObject?)?.getProperty_(propertyPath)
        ?.let { predicates.anyMatches(it, predicate) } ?: false
}
