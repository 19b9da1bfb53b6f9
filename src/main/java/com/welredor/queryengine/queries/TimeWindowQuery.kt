/*
 * Wraps an inner query over time buckets. The window state's per-bucket values are folded with the
 * inner query's monoid, starting from its empty value. The combined value then goes to the inner
 * query's result.
 */
package com.welredor.queryengine.queries

internal class TimeWindowQuery(
    private val monoid: TimeWindowQueryMonoid,
    private val delta: TimeWindowQueryDelta,
    private val query: Query<Any, Any>
) : Query<Queries.TimeWindowMonoidState<Any>, Any> {
    override fun delta(): QueryDelta<Queries.TimeWindowMonoidState<Any>, Any> = delta
    override fun monoid(): QueryMonoid<Queries.TimeWindowMonoidState<Any>> = monoid
    override fun result(effect: QueryEffect, a: Any): QueryResultType {
        @Suppress("UNCHECKED_CAST") val entries =
            (a as Queries.TimeWindowMonoidState<Any>).entries.values

        val combined: Any = entries.fold(query.monoid().empty()) { acc, value -> query.monoid().combine(acc, value) }

        return query.result(effect, combined)
    }
}
