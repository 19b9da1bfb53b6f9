/*
 * Checks through IsBetween that the event's time value lies between min and max, with all three
 * truncated to Long; no time value gives false.
 */
package com.welredor.queryengine.queries

internal class TimeBetween(
    private val predicates: Predicates,
    private val min: Number,
    private val max: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asTimeValue(event)?.let { timeValue ->
            IsBetween(
                min.toLong(),
                max.toLong()
            ).invoke(timeValue.toLong())
        } ?: false
    }
}
