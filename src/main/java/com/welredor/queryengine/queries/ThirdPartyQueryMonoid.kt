/*
 * Unit monoid: combining any two values returns Unit.
 */
package com.welredor.queryengine.queries

internal class ThirdPartyQueryMonoid : QueryMonoid<Unit> {
    private val identity = Unit

    override fun empty(): Unit = identity

    override fun combine(a: Unit, b: Unit): Unit = identity
}
