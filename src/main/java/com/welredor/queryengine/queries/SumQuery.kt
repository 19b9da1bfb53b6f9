/*
 * Evaluates two subqueries on the halves of a paired state, converts each result to a Long and
 * adds them, then passes the sum through transform. Fractions are cut before adding, so 1.9 and
 * 2.9 sum to 3.
 */
package com.welredor.queryengine.queries

internal class SumQuery(
    override val monoid: SumQueryMonoid,
    override val delta: SumQueryDelta,
    private val transform: (Long) -> Any,
    private val leftQuery: Query<Any?, Any?>,
    private val rightQuery: Query<Any?, Any?>
) : Query<Pair<Any?, Any?>, Any?> {
    override fun evaluate(effect: QueryEffect, state: Pair<Any?, Any?>): QueryResultType =
        (leftQuery.evaluate(effect, state.first) to rightQuery.evaluate(effect, state.second))
            .let { (a, b) -> a.asNumber().toLong() + b.asNumber().toLong() }
            .let(transform)
            .toResultType()
}
