/*
 * True when the event's time value is below value after both are truncated to Long; no time value
 * gives false.
 */
package com.welredor.queryengine.queries

internal class TimeLess(
    private val predicates: Predicates,
    private val value: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asTimeValue(event)?.let { it.toLong() < value.toLong() } ?: false
    }
}
