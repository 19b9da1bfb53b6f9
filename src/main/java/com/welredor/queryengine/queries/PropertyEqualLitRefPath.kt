/*
 * Reads the property at path from the event cast to PropertyObject and checks that its string form
 * equals value; an event of any other non-null type throws on the cast.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

internal class PropertyEqualLitRefPath(
    private val predicates: Predicates,
    private val path: List<*>,
    private val value: String
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asStringValue((event as PropertyObject?)?.getProperty_(path)) == value
    }
}
