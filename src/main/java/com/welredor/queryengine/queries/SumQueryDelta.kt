/*
 * Builds and reads delta states for a two-sided sum. createDelta takes a delta from each of
 * leftQuery and rightQuery and merges them with Queries.combineStates. evaluate reads the state's
 * unbounded values under "a" and "b" through the delta of leftSubQuery and rightSubQuery.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

internal class SumQueryDelta(
    private val queries: Queries,
    private val leftQuery: Query<Any?, Any?>,
    private val rightQuery: Query<Any?, Any?>,
    private val leftSubQuery: Query<Any?, Any?>,
    private val rightSubQuery: Query<Any?, Any?>
) : QueryDelta<Pair<Any?, Any?>, Any?> {
    /**
     * A null state, or one without unbounded values, gives the pair of both subqueries' monoid
     * identities.
     */
    override fun evaluate(state: CRDTState?, effect: QueryEffect?): Pair<Any?, Any?> =
        state?.unboundedValues?.let { map ->
            leftSubQuery.delta.evaluate(map["a"] as CRDTState?, effect) to
                rightSubQuery.delta.evaluate(map["b"] as CRDTState?, effect)
        } ?: (leftSubQuery.monoid.identity to rightSubQuery.monoid.identity)

    /**
     * The right side runs even when the left returns null.
     */
    override fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState? =
        leftQuery.delta.createDelta(propertyObject, effect).let { left ->
            rightQuery.delta.createDelta(propertyObject, effect).let { right ->
                queries.combineStates(left, right)
            }
        }
}
