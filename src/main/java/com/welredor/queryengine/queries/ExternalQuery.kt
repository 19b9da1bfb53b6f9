/*
 * Declares a query that builds a CRDTState from properties and an effect, then runs against such a
 * state to give a QueryResult.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

public interface ExternalQuery<P> {
    public fun createState(properties: PropertyObject, effect: QueryEffect): CRDTState
    public fun runQuery(state: CRDTState, effect: QueryEffect): QueryResult
}
