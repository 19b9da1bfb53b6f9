/*
 * Turns each matching event into an increment of one and reads the running count back from state.
 * A null state or a missing number reads as 0.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.StatePayload

class CountWhereQueryDelta<P>(
    private val queries: Queries<P>,
    private val property: String,
    private val predicate: (PropertyObject<P>) -> Boolean
) : QueryDelta<Long, P> {
    override fun evaluate(state: CRDTState?, effect: QueryEffect): Long =
        state?.singleNumber()?.number?.toLong() ?: 0L

    override fun createDelta(o: PropertyObject<P>, effect: QueryEffect): CRDTState? {
        // An event matches only when its name property equals property and the predicate passes.
        // An event with no name never matches.
        return if (queries.asString(o.getProperty(queries.nameProperties)) == property && predicate(o)) {
            CRDTState(listOf(PrimitiveOperation.Add(1)), StatePayload.Tuple(listOf(ExtendedAlgebra.Value(Num.NInt(1)))))
        } else {
            null
        }
    }
}
