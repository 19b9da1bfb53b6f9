/*
 * Answers a query by passing the accumulated count to the predicate and converting its return
 * value into a query result.
 */
package com.welredor.queryengine.queries

class CountWhereQuery<P>(
    override val monoid: QueryMonoid<Long>,
    override val delta: QueryDelta<Long, P>,
    private val predicate: (Long) -> Any?
) : Query<Long, P> {
    override fun query(effect: QueryEffect, o: Long): QueryResultType = predicate(o).toQueryResultType()
}
