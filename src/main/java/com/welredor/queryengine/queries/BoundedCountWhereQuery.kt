/*
 * Answers a query by passing the capped count to the predicate and converting its return value
 * into a query result.
 */
package com.welredor.queryengine.queries

class BoundedCountWhereQuery<P>(
    override val monoid: QueryMonoid<Long>,
    override val delta: QueryDelta<Long, P>,
    private val predicate: (Long) -> Any?
) : Query<Long, P> {
    override fun query(effect: QueryEffect, o: Long): QueryResultType = predicate(o).toQueryResultType()
}
