/*
 * Compares the time read at path with value after both are truncated to Long, so 10.7 matches 10;
 * a missing time never matches.
 */
package com.welredor.queryengine.queries

internal class TimeEqualPath(
    private val predicates: Predicates,
    private val path: List<*>,
    private val value: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        val figure = predicates.asTimeAtPath(
            path,
            event
        )
        return figure?.toLong() == value.toLong()
    }
}
