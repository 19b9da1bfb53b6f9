/*
 * A QueryDelta whose evaluate and createDelta both throw NullPointerException on every call,
 * whatever arguments they receive.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

internal class EmptyQueryDelta : QueryDelta<Any?, Any?> {
    override fun evaluate(state: CRDTState?, effect: QueryEffect?): Any? = throw NullPointerException()

    override fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState? = throw NullPointerException()
}
