/*
 * Adds two counts but never goes above limit; for example, with limit 3, combining 2 and 2 gives
 * 3.
 */
package com.welredor.queryengine.queries

import kotlin.math.min

class BoundedCountWhereQueryMonoid(private val limit: Long) : QueryMonoid<Long> {
    override val identity: Long = 0L
    override fun combine(o1: Long, o2: Long): Long =
        min(o1 + o2, limit)
}
