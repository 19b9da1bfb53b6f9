/*
 * Both operations throw NullPointerException on every call, so this external query yields neither
 * results nor state.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState

class QueriesExternalQuery : ExternalQuery<Any> {
    override fun runQuery(state: CRDTState<Any>?, effect: QueryEffect): QueryResult {
        throw NullPointerException()
    }

    override fun createState(obj: PropertyObject, effect: QueryEffect): CRDTState<Any>? {
        throw NullPointerException()
    }
}
