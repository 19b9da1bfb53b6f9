/*
 * Combines per-session count maps through merge, with the constructor's zero value as identity.
 */
package com.welredor.queryengine.queries

class DistinctSessionCountQueryMonoid(
    private val zero: Any,
) : QueryMonoid<Map<String, Number>> {
    override fun combine(o: Any, o1: Any): Any =
        (o as Map<String, Number>).merge(o1 as Map<String, Number>)
    override fun identity(): Any = zero
}
