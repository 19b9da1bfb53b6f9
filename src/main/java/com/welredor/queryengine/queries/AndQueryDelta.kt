/*
 * Builds and reads the paired CRDT state behind an AND query. createDelta nests the left and right
 * deltas through combineStates, and evaluate unpacks them again under the same "a" and "b" keys,
 * handing each half to leftNext or rightNext.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

class AndQueryDelta<T, E, P>(
    private val queries: Queries<P>,
    private val left: Query<T, P>,
    private val right: Query<E, P>,
    private val leftNext: Query<T, P>,
    private val rightNext: Query<E, P>,
) : QueryDelta<Pair<T, E>, P> {
    override fun evaluate(state: CRDTState?, effect: QueryEffect): Pair<T, E> {
        val unBounded = state?.unboundedValues()
        return if (unBounded != null) {
            val first = leftNext.delta.evaluate(unBounded["a"] as CRDTState?, effect)
            val second = rightNext.delta.evaluate(unBounded["b"] as CRDTState?, effect)
            Pair(first, second)
        } else {
            // A state with no nested map yields both monoid identities, so a null state reads as
            // two empty values.
            Pair(leftNext.monoid.identity, rightNext.monoid.identity)
        }
    }

    override fun createDelta(o: PropertyObject<P>, effect: QueryEffect): CRDTState? {
        val l = left.delta.createDelta(o, effect)
        val r = right.delta.createDelta(o, effect)
        return queries.combineStates(l, r)
    }
}
