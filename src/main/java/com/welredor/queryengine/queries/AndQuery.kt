/*
 * Tests a paired state by giving each half to its own sub-query and returning true only when both
 * halves pass.
 */
package com.welredor.queryengine.queries

class AndQuery<T, E, P>(
    override val monoid: QueryMonoid<Pair<T, E>>,
    override val delta: QueryDelta<Pair<T, E>, P>,
    private val left: Query<T, P>,
    private val right: Query<E, P>
) : Query<Pair<T, E>, P> {
    override fun query(effect: QueryEffect, o: Pair<T, E>): QueryResultType {
        // Both sides run before && applies.
        val leftResult = left.query(effect, o.first)
        val rightResult = right.query(effect, o.second)
        return QueryResultType.BooleanResult(leftResult.asBoolean() && rightResult.asBoolean())
    }
}
