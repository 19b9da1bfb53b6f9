/*
 * True when the event's string form differs from value, including when predicates gives null for
 * it.
 */
package com.welredor.queryengine.queries

internal class PropertyNotEqualLitRef(
    private val predicates: Predicates,
    private val value: String
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asStringValue(event) != value
    }
}
