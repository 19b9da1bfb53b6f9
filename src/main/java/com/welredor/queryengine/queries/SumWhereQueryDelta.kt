/*
 * Builds and reads counter deltas for a filtered sum query. createDelta turns a matching event's
 * numeric property into a CRDT tuple. Positive amounts go in the first slot, and negative amounts
 * are negated and go in the second. evaluate reads such a tuple back and returns the first slot
 * minus the second as a Double.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.StatePayload

internal class SumWhereQueryDelta(
    private val queries: Queries,
    private val expected: String,
    private val predicate: (PropertyObject) -> Boolean,
    private val property: List<*>
) : QueryDelta<Number, Any> {
    private val zero = 0.0

    /**
     * Missing state, a non-tuple payload or a tuple of any other size gives 0.0. An element whose
     * value is missing counts as 0.0.
     */
    override fun evaluate(state: CRDTState?, effect: QueryEffect?): Any? {
        return if (state != null) {
            val values = (state.node.value?.payload as? StatePayload.Tuple)?.values

            // A two-element tuple holds (added, subtracted); a single element holds only the added part.
            val items: Pair<Num, Num>? = if (values != null && values.size == 2) {
                Pair(
                    (values[0] as ExtendedAlgebra<*>).value() as Num? ?: Num.NFloat(0.0),
                    (values[1] as ExtendedAlgebra<*>).value() as Num? ?: Num.NFloat(0.0)
                )
            } else if (values != null && values.size == 1) {
                Pair(
                    (values[0] as ExtendedAlgebra<*>).value() as Num? ?: Num.NFloat(0.0),
                    Num.NFloat(0.0)
                )
            } else {
                null
            }

            // For example, the tuple (7.0, 3.0) gives 7.0 - 3.0 = 4.0, and a single (5.0) gives
            // 5.0 - 0.0 = 5.0.
            if (items != null) items.first.number.toDouble() - items.second.number.toDouble() else zero
        } else {
            zero
        }
    }

    override fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState? {
        // Splitting by sign keeps both slots non-negative, so -3 becomes (Null, 3.0) and 5 becomes
        // (5.0).
        fun Number.toCounter(): CRDTState {
            val number = toDouble()

            return if (number < 0) {
                CRDTState(
                    listOf(PrimitiveOperation.Add(2)),
                    StatePayload.Tuple(
                        listOf(
                            ExtendedAlgebra.Null,
                            ExtendedAlgebra.Value<Num>(Num.NFloat(-number))
                        )
                    )
                )
            } else {
                CRDTState(
                    listOf(PrimitiveOperation.Add(2)),
                    StatePayload.Tuple(
                        listOf(
                            ExtendedAlgebra.Value(Num.NFloat(number)),
                        )
                    )
                )
            }
        }

        // An event counts only when its name property equals expected and the predicate passes.
        // Otherwise no delta is made, and a missing summed property also gives null.
        return if (with(queries) { propertyObject.getProperty(nameProperties).asStringOrNull() } == expected &&
            predicate(propertyObject)
        ) {
            propertyObject
                .getProperty(property)
                ?.let { queries.propertyType.asNumber(it) }
                ?.toCounter()
        } else {
            null
        }
    }
}
