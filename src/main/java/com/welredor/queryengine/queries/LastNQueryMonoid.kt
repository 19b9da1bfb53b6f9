/*
 * Appends o after o1 and keeps the last count elements; with count 2, o1=[a] and o=[b,c] give
 * [b,c].
 */
package com.welredor.queryengine.queries

class LastNQueryMonoid(
    private val count: Number,
) : QueryMonoid<List<Any?>> {
    override fun combine(o: Any, o1: Any): Any =
        (o1 as List<*>).let { it + o as List<*> }.takeLast(count.toInt())

    private val zero = listOf<Any?>()
    override fun identity(): Any = zero
}
