/*
 * Merges two window states bucket by bucket with the inner query's monoid. It keeps the larger
 * window marker and only the buckets at or above it.
 */
package com.welredor.queryengine.queries

import kotlin.math.max

internal class TimeWindowQueryMonoid(
    private val identity: Queries.TimeWindowMonoidState<Any>,
    private val query: Query<Any, Any>
) : QueryMonoid<Queries.TimeWindowMonoidState<Any>> {
    override fun empty(): Queries.TimeWindowMonoidState<Any> = identity

    override fun combine(
        a: Queries.TimeWindowMonoidState<Any>,
        b: Queries.TimeWindowMonoidState<Any>
    ): Queries.TimeWindowMonoidState<Any> {
        val thisWindow = a.window
        val otherWindow = b.window
        // A null marker defers to the other one. If both are null, Long.MIN_VALUE keeps every
        // bucket.
        val windowSize = when {
            thisWindow == null -> otherWindow ?: Long.MIN_VALUE
            otherWindow == null -> thisWindow
            else -> max(thisWindow, otherWindow)
        }

        return Queries.TimeWindowMonoidState(
            windowSize,
            (a.entries.keys.filter { it >= windowSize }.toSet() union
                b.entries.keys.filter { it >= windowSize }.toSet())
                .asSequence()
                .map {
                    it to query.monoid().combine(
                        a.entries[it] ?: query.monoid().empty(),
                        b.entries[it] ?: query.monoid().empty()
                    )
                }
                .filter { it.second != query.monoid().empty() }
                .toMap()
        )
    }
}
