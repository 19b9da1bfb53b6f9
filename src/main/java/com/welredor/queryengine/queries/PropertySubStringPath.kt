/*
 * Case-insensitive check that the string form of the property at path contains substring; a null
 * substring or a null string form gives false.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

internal class PropertySubStringPath(
    private val substring: String?,
    private val predicates: Predicates,
    private val path: List<*>
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        // A null event passes the cast unchanged, while an event of any other non-PropertyObject
        // type throws here.
        val obj = event as PropertyObject?

        return substring?.let { subString ->
            predicates.asStringValue(obj?.getProperty_(path))?.contains(subString, ignoreCase = true) ?: false
        } ?: false
    }
}
