/*
 * Reduces the list of kept elements with the inner query's monoid, starting from its identity, and
 * applies that query's transform to the outcome.
 */
package com.welredor.queryengine.queries

class LastNQuery(
    override val monoid: LastNQueryMonoid,
    override val delta: LastNQueryDelta,
    private val query: Query<*, *>,
) : Query<List<Any?>, Any> {
    override fun transform(effect: QueryEffect, o: Any): QueryResultType =
        (o as List<*>)
            .fold(query.monoid.identity(), query.monoid::combine)
            .let { query.transform(effect, it) }
}
