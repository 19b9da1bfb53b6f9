/*
 * Merges paired values position by position: the first halves use the left query's monoid and the
 * second halves use the right query's.
 */
package com.welredor.queryengine.queries

class AndQueryMonoid<T, E>(
    override val identity: Pair<T, E>,
    private val left: Query<T, *>,
    private val right: Query<E, *>
) : QueryMonoid<Pair<T, E>> {
    override fun combine(o1: Pair<T, E>, o2: Pair<T, E>): Pair<T, E> =
        Pair(
            left.monoid.combine(o1.first, o2.first),
            right.monoid.combine(o1.second, o2.second)
        )
}
