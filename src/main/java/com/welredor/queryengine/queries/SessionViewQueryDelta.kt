/*
 * Files each event's delta under a time window and a session slot, and reads back the folded value
 * for one session. createDelta accepts an event only when the string at propertyPath equals
 * sessionKeyFn's result. It then builds the wrapped query's delta and stores it under the event's
 * window index and session key, inside a UniqueLimit group with limit 1. evaluate works the other
 * way round: in every window it takes the slot named by keyFn, evaluates that slot through the
 * inner delta and folds the results with the inner monoid.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.queries.Queries.SessionViewQueryState
import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.StateNode
import com.welredor.queryengine.state.StatePayload
import kotlin.math.floor

/**
 * createDelta builds from query and keys slots with sessionKeyFn, while evaluate reads through
 * innerQuery and keyFn. The two pairs match only if the caller passes the same values for both.
 */
internal class SessionViewQueryDelta(
    private val queries: Queries,
    private val propertyPath: List<String>,
    private val sessionKeyFn: (QueryEffect) -> String?,
    private val query: Query<Any?, Any?>,
    private val windowSize: Int,
    private val innerQuery: Query<Any?, Any?>,
    private val keyFn: (QueryEffect) -> String?
) : QueryDelta<SessionViewQueryState<Any?>, Any?> {
    /**
     * A null at any point in the chain gives a state with a null key and the inner identity. That
     * covers no effect, no state, a payload that is not a group, or a group that is not a
     * UniqueLimit.
     */
    override fun evaluate(state: CRDTState?, effect: QueryEffect?): SessionViewQueryState<Any?> =
        (
            effect?.let { eff ->
                state?.node?.value()
                    ?.payload
                    ?.let { it as? StatePayload.StateGroupPayload<*> }
                    ?.value
                    ?.let { it as? CRDTGroup.UniqueLimit<*> }
                    ?.group
                    ?.let { gr ->
                        val key = keyFn(eff)
                        // Slots are looked up by key.toString(), so a null key looks for the slot
                        // named "null".
                        val outer = gr.map {
                            it.value.unbounded()?.value?.let { unbounded ->
                                unbounded[key.toString()]
                            } as? CRDTState
                        }
                        // Windows with no slot for this key, or with a slot that is not a
                        // CRDTState, are dropped, so an empty list folds to the inner identity.
                        val filtered = outer.filterNotNull()
                        filtered.map {
                            // Each slot state is evaluated with its node replaced by that node's
                            // commands.
                            innerQuery.delta.evaluate(it.withNode(node = it.node.value()?.commands), effect)
                        }.fold(innerQuery.monoid.identity, innerQuery.monoid::combine)
                            .let { value ->
                                SessionViewQueryState(
                                    key, value
                                )
                            }
                    }
            }
            ) ?: SessionViewQueryState(null, innerQuery.monoid.identity)

    /**
     * Returns null when the property value differs from the session key or when the wrapped query
     * gives no delta. For example, with windowSize 60 and time 125 the window index is floor(125 /
     * 60) = 2.0, so the delta is stored under NFloat(2.0).
     */
    override fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState? =
        (
            queries.asStringOrNull(propertyObject.getProperty(propertyPath))
                .let {
                    // Both values may be null, so an event without the property still matches when
                    // sessionKeyFn also returns null.
                    it to sessionKeyFn(effect)
                }.takeIf { (value, sessionKey) -> value == sessionKey }
                ?.let { (_, sessionKey) ->
                    query.delta.createDelta(propertyObject, effect)
                        ?.let { state ->
                            // There should be a deterministic window start/end value for any event
                            val windowIndex = floor(
                                queries.requireNumber(
                                    propertyObject.getProperty(queries.timeProperties)
                                ).toDouble().div(windowSize)
                            )

                            // The outer node keeps the wrapped delta's commands, while the slot
                            // state is stored with its node set to null.
                            CRDTState(
                                node = StateNode(
                                    commands = state.node.value()?.commands,
                                    payload = StatePayload.NumberGroup(
                                        value = CRDTGroup.UniqueLimit(
                                            limit = 1,
                                            group = mapOf(
                                                Num.NFloat(windowIndex) to CRDTState(
                                                    mapOf(
                                                        sessionKey.toString() to state.withNode(node = null)
                                                    )
                                                )
                                            )
                                        )
                                    )
                                )
                            )
                        }
                }
            )
}
