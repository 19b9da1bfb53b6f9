/*
 * True only when a time exists at path and its Long differs from value's Long, so 7.2 against 7
 * fails; a missing time gives false.
 */
package com.welredor.queryengine.queries

internal class TimeNotEqualPath(
    private val predicates: Predicates,
    private val path: List<*>,
    private val value: Number
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        val figure = predicates.asTimeAtPath(
            path,
            event
        )
        return figure != null && figure.toLong() != value.toLong()
    }
}
