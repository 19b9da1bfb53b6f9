/*
 * Checks that the event's string form, obtained through predicates, equals value exactly; a null
 * string form gives false.
 */
package com.welredor.queryengine.queries

internal class PropertyEqualLitRef(
    internal val predicates: Predicates,
    internal val value: String
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asStringValue(event)?.let { it == value } ?: false
    }
}
