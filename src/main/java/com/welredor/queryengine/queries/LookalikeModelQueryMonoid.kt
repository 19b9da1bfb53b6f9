package com.welredor.queryengine.queries

/**
 * Empty Unit monoid: combine does nothing and identity returns Unit.
 */
class LookalikeModelQueryMonoid : QueryMonoid<Unit> {
    override fun combine(o: Any, o1: Any) {
    }

    private val zero = Unit
    override fun identity(): Any = zero
}
