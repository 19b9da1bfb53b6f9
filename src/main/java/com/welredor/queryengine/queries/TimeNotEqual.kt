/*
 * True only when the event has a time value whose Long differs from value's Long; no time value
 * gives false, not true.
 */
package com.welredor.queryengine.queries

internal class TimeNotEqual(
    private val predicates: Predicates,
    private val value: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        val figure = predicates.asTimeValue(event)
        return figure != null && figure.toLong() != value.toLong()
    }
}
