/*
 * Makes a result by applying transform to the accumulated number and converting the output with
 * toResultType.
 */
package com.welredor.queryengine.queries

internal class SumWhereQuery(
    override val monoid: SumWhereQueryMonoid,
    override val delta: SumWhereQueryDelta,
    private val transform: (Number) -> Any
) : Query<Number, Any?> {
    override fun evaluate(effect: QueryEffect, state: Number): QueryResultType =
        state.let(transform).toResultType()
}
