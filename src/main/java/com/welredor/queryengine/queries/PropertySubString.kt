/*
 * Case-insensitive check that the event's string form contains substring; a null substring or a
 * null string form gives false.
 */
package com.welredor.queryengine.queries

internal class PropertySubString(
    private val predicates: Predicates,
    private val substring: String?
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return substring?.let {
            predicates.asStringValue(event)?.contains(it, ignoreCase = true) ?: false
        } ?: false
    }
}
