/*
 * Tests whether the time at path, as a Long, is at most value; a missing time acts like 0, so it
 * passes when value is zero or positive.
 */
package com.welredor.queryengine.queries

internal class TimeLessEqualPath(
    private val predicates: Predicates,
    private val path: List<*>,
    private val value: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        return predicates.asTimeAtPath(
            path,
            event
        )
            ?.let { res -> res.toLong() <= value.toLong() } ?: (value.toLong() >= 0L)
    }
}
