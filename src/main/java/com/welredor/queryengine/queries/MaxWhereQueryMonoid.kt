/*
 * Combines numbers by maximum as Doubles, with negative infinity as identity, so combine(identity,
 * 3) gives 3.0.
 */
package com.welredor.queryengine.queries

import kotlin.math.max

internal class MaxWhereQueryMonoid : QueryMonoid<Number> {

    override val identity: Number = Double.NEGATIVE_INFINITY

    override fun combine(x: Number, y: Number): Number = max(x.toDouble(), y.toDouble())
}
