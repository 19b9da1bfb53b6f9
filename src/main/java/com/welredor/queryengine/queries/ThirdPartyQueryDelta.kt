/*
 * Stateless delta: no event produces state, and evaluation returns Unit, so results come from
 * activation flags.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

internal class ThirdPartyQueryDelta : QueryDelta<Unit, Any> {
    override fun evaluate(state: CRDTState?, effect: QueryEffect?): Any = Unit

    override fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState? = null
}
