/*
 * Evaluates two subqueries on the matching halves of a paired state and returns their logical OR
 * as a BooleanResult. Both sides are evaluated before the OR is taken.
 */
package com.welredor.queryengine.queries

internal class OrQuery(
    override val monoid: OrQueryMonoid,
    override val delta: OrQueryDelta,
    private val leftQuery: Query<Any?, Any?>,
    private val rightQuery: Query<Any?, Any?>
) : Query<Pair<Any?, Any?>, Any?> {
    override fun evaluate(effect: QueryEffect, state: Pair<Any?, Any?>): QueryResultType =
        (leftQuery.evaluate(effect, state.first) to rightQuery.evaluate(effect, state.second))
            .let { (a, b) -> a.asBoolean() || b.asBoolean() }
            .let(QueryResultType::BooleanResult)
}
