/*
 * Turns a matching event into a CRDT state that holds one number under a Max operation, and reads
 * such a state back as a Double. createDelta first compares the event's name property, read as a
 * string, with key and applies the predicate, and only then reads the number at propertyPath.
 * evaluate falls back to negative infinity when there is no state or no single number.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.StatePayload

internal class MaxWhereQueryDelta(
    private val queries: Queries,
    private val key: String,
    private val predicate: (PropertyObject) -> Boolean,
    private val propertyPath: List<String>
) : QueryDelta<Number, Any?> {

    /**
     * Negative infinity equals MaxWhereQueryMonoid's identity, so an empty state never wins a max
     * comparison.
     */
    private val defaultValue = Double.NEGATIVE_INFINITY

    override fun evaluate(state: CRDTState?, effect: QueryEffect?): Number =
        state?.let(::singleNumber)?.number?.toDouble() ?: defaultValue

    override fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState? {
        val eventKeyValue = queries.nameProperties.let(propertyObject::getProperty).let(queries::asStringOrNull)

        return if (eventKeyValue == key && predicate(propertyObject)) {
            // A missing property, or a null from asNumber, produces no delta; a value of 7 becomes
            // NFloat(7.0).
            propertyObject
                .getProperty(propertyPath)
                ?.let(queries.propertyType::asNumber)
                ?.toDouble()
                ?.let { statePayload ->
                    CRDTState(
                        listOf(PrimitiveOperation.Max(1)),
                        StatePayload.Tuple(
                            listOf(ExtendedAlgebra.Value(Num.NFloat(statePayload)))
                        )
                    )
                }
        } else {
            null
        }
    }
}
