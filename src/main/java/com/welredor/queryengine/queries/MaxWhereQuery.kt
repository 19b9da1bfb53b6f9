/*
 * Casts the aggregated value to Number and returns the supplied transform of it as a result type.
 */
package com.welredor.queryengine.queries

class MaxWhereQuery(
    override val monoid: MaxWhereQueryMonoid,
    override val delta: MaxWhereQueryDelta,
    private val transform: (Number) -> Any,
) : Query<Number, Any> {

    override fun transform(effect: QueryEffect, o: Any): QueryResultType =
        transform(o as Number).toResultType()
}
