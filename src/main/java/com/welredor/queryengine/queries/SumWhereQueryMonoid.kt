/*
 * Sums any Numbers as Doubles, with 0.0 as the identity.
 */
package com.welredor.queryengine.queries

internal class SumWhereQueryMonoid : QueryMonoid<Number> {
    private val identity = 0.0

    override fun empty(): Number = identity

    override fun combine(a: Number, b: Number): Number = a.toDouble() + b.toDouble()
}
