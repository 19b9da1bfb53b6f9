/*
 * True when the event's time value and value are equal after truncation to Long, so 5.9 matches 5;
 * no time value gives false.
 */
package com.welredor.queryengine.queries

internal class TimeEqual(
    private val predicates: Predicates,
    private val value: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        val figure = predicates.asTimeValue(event)
        return figure?.toLong() == value.toLong()
    }
}
