package com.welredor.queryengine.queries

/**
 * Unit monoid whose combine and identity both yield Unit.
 */
class FirstPartyQueryMonoid : QueryMonoid<Unit> {
    override fun combine(o: Any, o1: Any) {
    }

    private val zero = Unit
    override fun identity(): Any = zero
}
