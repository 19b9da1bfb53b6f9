/*
 * Sums two counts; 0 is the identity, so merging with an empty value changes nothing.
 */
package com.welredor.queryengine.queries

class CountWhereQueryMonoid : QueryMonoid<Long> {
    override val identity: Long = 0L
    override fun combine(o1: Long, o2: Long): Long = o1 + o2
}
