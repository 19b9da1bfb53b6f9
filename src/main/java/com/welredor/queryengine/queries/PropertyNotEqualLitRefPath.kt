/*
 * Reads the property at path from the event cast to PropertyObject and is true when its string
 * form differs from value, including when it is null.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

internal class PropertyNotEqualLitRefPath(
    private val predicates: Predicates,
    private val path: List<*>,
    private val value: String
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asStringValue((event as PropertyObject?)?.getProperty_(path)) != value
    }
}
