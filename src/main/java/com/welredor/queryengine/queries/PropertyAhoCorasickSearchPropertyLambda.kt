/*
 * Does the same string search as PropertyAhoCorasickSearchLambda, but reads the property directly
 * with PropertyObject.getProperty_ rather than predicates.resolveProperty. Input must be null or a
 * PropertyObject, otherwise the cast throws. A missing property or a failed string conversion
 * gives false.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

internal class PropertyAhoCorasickSearchPropertyLambda(
    private val identifier: FSMIdentifier,
    private val predicates: Predicates,
    private val propertyPath: List<*>
) : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean =
        (input as PropertyObject?)
            ?.getProperty_(propertyPath)
            ?.let {
                predicates.asString(it)?.let {
                    Predicates.ahoCorasickMatch(identifier, it)
                }
            } ?: false
}
