package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

/**
 * Implementations here accept a null state or effect and fall back to an empty or zero result.
 */
@Suppress("kotlin:S6531")
internal interface QueryDelta<out MonoidState : Any, in P : Any> {
    /**
     * Calculates the aggregated result from the given CRDTState.
     */
    fun evaluate(state: CRDTState?, effect: QueryEffect?): Any?

    // Create the delta if this query should listen to said event.
    fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState?
}
