/*
 * Adapts queries to the external interface: state is created by query's delta but read by inner's
 * delta before combine finishes the result, so the two queries must agree on the state's shape.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

class MakeQueryExternalQuery(
    private val query: Query<*, *>,
    private val combine: (QueryEffect, Any) -> QueryResult,
    private val inner: Query<*, *>,
) : ExternalQuery<Any> {
    override fun runQuery(state: CRDTState<Any>?, effect: QueryEffect): QueryResult =
        combine(effect, inner.delta.evaluate(state, effect))

    override fun createState(obj: PropertyObject, effect: QueryEffect): CRDTState<Any>? =
        query.delta.createDelta(obj, effect)
}
