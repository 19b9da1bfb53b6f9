/*
 * Turns each matching event into a one-unit increment of a capped count, and reads that count back
 * from state.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.StatePayload

class BoundedCountWhereQueryDelta<P>(
    private val queries: Queries<P>,
    private val property: String,
    private val predicate: (PropertyObject<P>) -> Boolean,
    private val limit: Long
) : QueryDelta<Long, P> {
    /**
     * A null state or a missing number reads as 0.
     */
    override fun evaluate(state: CRDTState?, effect: QueryEffect): Long =
        state?.singleNumber()?.number?.toLong() ?: 0L

    override fun createDelta(o: PropertyObject<P>, effect: QueryEffect): CRDTState? {
        // An event matches only when its name property equals property and the predicate holds.
        // Any other event, or one with no name, yields no delta.
        return if (queries.asString(o.getProperty(queries.nameProperties)) == property && predicate(o)) {
            // Carries limit with the add operation, which the uncapped counter does not.
            CRDTState(listOf(PrimitiveOperation.Add(1, Num.NInt(limit))), StatePayload.Tuple(listOf(ExtendedAlgebra.Value(Num.NInt(1)))))
        } else {
            null
        }
    }
}
