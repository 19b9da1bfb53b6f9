/*
 * Builds and reads per-session state for events of one named kind. createDelta wraps a matching
 * event's session id in a count-limited string group whose entry is a one-element tuple holding 1.
 * evaluate reads such a group back into a map from session id to the first tuple number.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.StateNode
import com.welredor.queryengine.state.StatePayload

class DistinctSessionCountQueryDelta(
    private val queries: Queries,
    private val sessionKey: String,
    private val filter: (PropertyObject) -> Boolean,
    private val limit: Number,
) : QueryDelta<Map<String, Number>, Any> {

    override fun evaluate(state: CRDTState<Any>?, effect: QueryEffect): Map<String, Number> {
        // Null state or a null group yields an empty map.
        return state?.countLimit()?.group?.mapValues {
            // An entry whose root holds no node, or whose payload is not a tuple starting with a
            // number, maps to 0.
            val stateNode: StateNode<Any> = it.value.root.value() as StateNode<Any>? ?: return@mapValues 0
            ((stateNode.payload as? StatePayload.Tuple)?.value?.get(0)?.value() as Num?)?.number ?: 0
        } ?: emptyMap()
    }

    override fun createDelta(obj: PropertyObject, effect: QueryEffect): CRDTState<Any>? {
        val sessionId = with(queries) { obj.getProperty(listOf("session_id")).asStringOrNull() }
        // Null means the event contributes nothing: it needs a session_id string, a name property
        // equal to sessionKey, and must pass filter.
        return if (sessionId == null || obj.getProperty(queries.nameProperties) != sessionKey || !filter(obj)) null else {
            CRDTState(
                StateNode(
                    listOf(PrimitiveOperation.Add()),
                    StatePayload.StringGroup(
                        CRDTGroup.CountLimit(
                            limit.toInt(),
                            null,
                            mapOf(
                                sessionId to
                                        CRDTState(
                                            StatePayload.Tuple(
                                                listOf(Num.NInt(1L)).map { ExtendedAlgebra.Value(it) }
                                            )
                                        )
                            )
                        )
                    )
                )
            )
        }
    }
}
