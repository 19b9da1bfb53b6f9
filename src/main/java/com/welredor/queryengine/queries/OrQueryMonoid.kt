/*
 * Combines paired states element by element: the first elements through the left query's monoid
 * and the second through the right's.
 */
package com.welredor.queryengine.queries

internal class OrQueryMonoid(
    override val identity: Pair<Any?, Any?>,
    private val leftQuery: Query<Any?, Any?>,
    private val rightQuery: Query<Any?, Any?>
) : QueryMonoid<Pair<Any?, Any?>> {
    override fun combine(x: Pair<Any?, Any?>, y: Pair<Any?, Any?>): Pair<Any?, Any?> =
        leftQuery.monoid.combine(x.first, y.first) to rightQuery.monoid.combine(x.second, y.second)
}
