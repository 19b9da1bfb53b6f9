/*
 * True when the event's time value is at least value after both are truncated to Long; no time
 * value gives false.
 */
package com.welredor.queryengine.queries

internal class TimeGreaterEqual(
    private val predicates: Predicates,
    private val value: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asTimeValue(event)?.let { it.toLong() >= value.toLong() } ?: false
    }
}
