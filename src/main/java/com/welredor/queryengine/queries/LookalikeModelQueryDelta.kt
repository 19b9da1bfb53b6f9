/*
 * Stores nothing: createDelta always returns null and evaluate returns Unit, leaving the query to
 * read only the effect.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

class LookalikeModelQueryDelta : QueryDelta<Unit, Any> {
    override fun evaluate(state: CRDTState<Any>?, effect: QueryEffect) {
    }

    override fun createDelta(obj: PropertyObject, effect: QueryEffect): CRDTState<Any>? = null
}
