/*
 * Passes the number of keys in the aggregated session map, which is the count of distinct
 * sessions, to the supplied transform.
 */
package com.welredor.queryengine.queries

class DistinctSessionCountQuery(
    override val monoid: DistinctSessionCountQueryMonoid,
    override val delta: DistinctSessionCountQueryDelta,
    private val transform: (Int) -> Any,
) : Query<Map<String, Number>, Any> {
    override fun transform(effect: QueryEffect, o: Any): QueryResultType {
        return transform((o as Map<*, *>).size).toResultType()
    }
}
