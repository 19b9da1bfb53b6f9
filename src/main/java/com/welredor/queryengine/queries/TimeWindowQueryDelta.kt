/*
 * Stores an inner query's deltas in numbered time buckets and reads them back as a window state.
 * createDelta wraps innerQuery's delta in a windowed group keyed by the event's time bucket and
 * tagged with a marker taken from the effect's current time. evaluate drops buckets below a cutoff
 * taken from the effect's timestamp and evaluates each remaining bucket with windowQuery's delta.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.StateNode
import com.welredor.queryengine.state.StatePayload
import kotlin.math.floor

internal class TimeWindowQueryDelta(
    private val innerQuery: Query<Any, Any>,
    private val queries: Queries,
    private val epoch: Number,
    private val windowSize: Double,
    private val origin: Number,
    private val stepSize: Double,
    private val windowQuery: Query<Any, Any>
) : QueryDelta<Queries.TimeWindowMonoidState<Any>, Any> {
    override fun evaluate(state: CRDTState?, effect: QueryEffect?): Any {
        @Suppress("UNCHECKED_CAST")
        val windowed = (state?.node?.value?.payload as? StatePayload.StateGroupPayload)
            ?.value as? CRDTGroup.Windowed<CRDTState>
        val numbers: WindowedGroup = windowed?.group ?: emptyMap()
        // Buckets below this cutoff are dropped, and a null effect uses time 0. For example,
        // timestamp 250, origin 50 and stepSize 100 give floor(2.0) = 2.
        val epoch = floor(((effect?.timestamp ?: 0L) - origin.toLong()) / stepSize).toLong()
        // The marker stored by createDelta becomes the window of the result, or null when no state
        // exists.
        val windowSize: Long? = (windowed?.key as Num.NInt?)?.value

        return Queries.TimeWindowMonoidState(
            windowSize,
            numbers
                .entries
                .filter { it.key.value >= epoch }
                .map { (number, state) ->
                    mapOf(number.value to windowQuery.delta().evaluate(state, effect))
                }
                .fold(mutableMapOf<Long, Any?>()) { merged, entry -> merged.apply { putAll(entry) } }
        )
    }

    override fun createDelta(propertyObject: PropertyObject, effect: QueryEffect): CRDTState? {
        val deltas = innerQuery.delta().createDelta(propertyObject, effect)

        return if (deltas != null) {
            // The event's own time property picks the bucket key, not the effect's clock.
            val timestamp = queries
                .requireNumber(propertyObject.getProperty(queries.timeProperties))
                .toLong()

            // For example, effect time 1000, epoch 0 and windowSize 300 give the marker
            // floor(3.33) = 3.
            val timestampe = floor((effect.timestamp - epoch.toLong()) / windowSize).toLong()
            val timestamp2 = floor(timestamp / windowSize).toLong()

            val numberGroup = StatePayload.NumberGroup(
                CRDTGroup.Windowed(
                    Num.NInt(timestampe),
                    mapOf(timestamp2 to deltas)
                        .map { (key, value) -> Num.NInt(key) to value.withOperations(null) }
                        .toMap()
                )
            )

            CRDTState(
                StateNode(deltas.node.value?.operations, numberGroup)
            )
        } else {
            null
        }
    }
}
