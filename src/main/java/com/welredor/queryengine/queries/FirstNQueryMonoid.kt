/*
 * Keeps up to count elements, favouring those already in the left list.
 */
package com.welredor.queryengine.queries

class FirstNQueryMonoid(
    private val count: Number
) : QueryMonoid<List<Any?>> {
    override fun combine(o: Any, o1: Any): Any =
        (o as List<*>).let {
            // With count 3, o=[x] and o1=[a,b,c], neededCount is 2 and the result is [b,c,x]; a
            // full o is returned as is.
            val neededCount = count.toInt() - o.size
            if (neededCount > 0) {
                (o1 as List<*>).takeLast(neededCount) + o
            } else o
        }

    private val zero = listOf<Any>()
    override fun identity(): Any = zero
}
