/*
 * Reads the property at propertyPath and asks predicates.anyMatches whether any of it has a string
 * form equal to literal. A null input or a missing property gives false.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

internal class PropertyContainsLitRefLambda(
    private val predicates: Predicates,
    private val literal: String?,
    private val propertyPath: List<*>
) : (Any?) -> Boolean {
    override fun invoke(
        input: Any?
    ): Boolean =
        (input as PropertyObject?)?.getProperty_(propertyPath)
            ?.let { property ->
                predicates.anyMatches(property) {
                    // With a null literal, any element whose string conversion returns null also
                    // counts as a match.
                    predicates.asString(it) == literal
                }
            } ?: false
}
