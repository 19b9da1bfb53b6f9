/*
 * Keeps inner query states keyed by scaled event time in a count-limited number group. createDelta
 * stores the inner delta under its time key and moves the inner root's commands to the outer node.
 * evaluate reverses this, putting those commands back and evaluating each entry with elementQuery.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.StateNode
import com.welredor.queryengine.state.StatePayload

class LastNQueryDelta(
    private val query: Query<*, *>,
    private val queries: Queries,
    private val multiplier: Number,
    private val limit: Number,
    private val elementQuery: Query<*, *>
) : QueryDelta<List<Any?>, Any> {

    override fun evaluate(state: CRDTState<Any>?, effect: QueryEffect): List<Any?> {
        val innerState = state?.countLimit()
        // Missing state or group gives an empty list; sorting the keys orders the output by
        // ascending time key.
        return innerState?.group?.let { group ->
            group.keys.sorted().map { count ->
                elementQuery.delta.evaluate(
                    group[count]?.withCommands((state?.root?.value() as StateNode<Any>?)?.commands),
                    effect
                )
            }
        } ?: listOf()
    }

    override fun createDelta(obj: PropertyObject, effect: QueryEffect): CRDTState<Any>? {
        val created = query.delta.createDelta(obj, effect)
        // Group key: the event time scaled by the multiplier
        val time = with(queries) { obj.getProperty(timeProperties).asNumber() }.toLong() * multiplier.toInt()
        // An event the inner delta ignores is ignored here too.
        return created?.let { innerState ->
            CRDTState(
                StateNode(
                    (innerState.root.value() as StateNode<Any>?)?.commands,
                    StatePayload.NumberGroup(
                        CRDTGroup.CountLimit(
                            limit.toInt(),
                            null,
                            mapOf(
                                Num.NInt(time) to innerState.withCommands(null)
                            )
                        )
                    )
                )
            )
        }
    }
}
