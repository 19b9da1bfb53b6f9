/*
 * Runs queries in response to incoming events. processEvent picks the query ids an event touches,
 * based on a strategy. It records first-party segment entries and exits in the shared QueryEffect,
 * then runs each chosen query through runQuery and collects the new states and any error messages.
 * processEvents folds several events in order, so each event sees the states produced by the
 * earlier ones. The QueryEffect is changed in place and shared by every query and event in a call.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.Event
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.Munger

/**
 * queries and checksums are looked up by query id, and idsByEventName maps an event name to the
 * ids to rerun for it.
 */
class QueryWorker<P>(
    private val queries: Map<String, ExternalQuery>,
    private val checksums: Map<String, String>,
    private val idsByEventName: Map<String, List<String>>,
    private val propertyType: PropertyType<P>,
    private val munger: Munger,
) {
    private val emptyEvent = object : Event<Any?> {
        override val name: String
            get() = ""

        override fun getProperty(key: List<String>): Any? {
            return null
        }

        override fun getProperty_(key: List<String>): Any? {
            return null
        }
    }

    private val monoidSegmentMap = object : QueryMonoid<Map<String, Map<String, Boolean>>> {
        override val empty: Map<String, Map<String, Boolean>> = emptyMap()

        // Only the keys of the right-hand map are kept; shared keys are merged.
        override fun combine(
            l: Map<String, Map<String, Boolean>>,
            r: Map<String, Map<String, Boolean>>
        ): Map<String, Map<String, Boolean>> = buildMap {
            r.forEach { (key, rv) -> put(key, l[key]?.let { merge(it, rv) } ?: rv) }
        }
    }

    /**
     * queries holds the full state map, including ids that were not touched, and errors has one
     * message for each query that threw.
     */
    data class Result(
        val queries: Map<String, QueryState>,
        val errors: List<String>,
    )

    enum class QueryProcessStrategy {
        Event,
        Bootstrap,
        UpdateExternalState,
        UpdateEnvironment
    }

    fun processEvent(
        oldQueries: Map<String, QueryState>,
        externalStateMap: Map<String, CRDTState>,
        effect: QueryEffect,
        event: Event<P>,
        strategy: QueryProcessStrategy
    ): Result {
        val errors = mutableListOf<String>()
        // Event reruns every id registered for the event's name, and Bootstrap reruns only those
        // of them that already have a state. UpdateExternalState reruns ids that have incoming
        // external state and a known checksum. UpdateEnvironment reruns ids registered under the
        // three fixed names, whatever the event is.
        val affected = when (strategy) {
            QueryProcessStrategy.Event ->
                idsByEventName[event.name].orEmpty()
            QueryProcessStrategy.Bootstrap ->
                idsByEventName[event.name]
                    .orEmpty()
                    .filter { oldQueries.containsKey(it) }
            QueryProcessStrategy.UpdateExternalState ->
                externalStateMap.keys.filter { checksums.containsKey(it) }
            QueryProcessStrategy.UpdateEnvironment ->
                listOf("!UpdateLookalikeModels", "!UpdateSecondPartyData", "!UpdateThirdPartyData")
                    .flatMap { idsByEventName[it] ?: emptyList() }
        }
        val newStates = mutableMapOf<String, QueryState>()
        // A segment number comes only from these two event names when segment_number reads as a
        // number; otherwise segNo is null and the effect is left alone.
        val segNo = if (event.name == "SegmentEntry" || event.name == "SegmentExit") {
            event.getProperty_(listOf("segment_number"))?.let(propertyType::asNumber)?.toInt()
        } else {
            null
        }
        if (segNo != null) {
            // Record the first-party segment entry (true) or exit (false) in the effect.
            val seg = event.name == "SegmentEntry"
            val all = effect.activations
            // For example, with activations {"1p": {"3": true}}, a SegmentExit with segment_number
            // 3 gives {"1p": {"3": false}}, and properties becomes {"1p": []}; other top-level
            // keys are kept.
            val next =
                all + ("1p" to (all["1p"].orEmpty() + (segNo.toString() to seg)))
            // This runs before the loop so every query run for this event sees the updated
            // activations and properties.
            effect.activations = next
            effect.properties = segmentMapToArray(next)
        }
        // A query seen for the first time starts from an empty state and a false result; if it
        // also has no checksum, error throws outside runCatching and ends the whole call.
        affected.forEach { id ->
            val state = oldQueries[id] ?: QueryState(
                checksum = checksums[id] ?: error("No checksum found for id: $id"),
                state = CRDTState.empty,
                result = QueryResult(false),
                activations = emptyMap(),
            )
            runCatching {
                runQuery(event = event, effect = effect, externalStateMap = externalStateMap, id = id, state = state)
            }
                .onSuccess { newState ->
                    newStates[id] = newState
                }.onFailure { e ->
                    errors += "Failed to interpret query $id, Got $e"
                    // A failing query keeps its previous state, so one bad query does not stop the
                    // others from running.
                    newStates[id] = state
                }
        }
        // New states replace old ones under the same id, and untouched ids keep their old entry.
        return Result(oldQueries + newStates, errors)
    }

    fun processEvents(
        oldQueries: Map<String, QueryState>,
        externalStateMap: Map<String, CRDTState>,
        effect: QueryEffect,
        events: List<Event<P>>,
        strategy: QueryProcessStrategy
    ): Result {
        val errors = mutableListOf<String>()
        // Each event runs against oldQueries overlaid with the states from earlier events, and
        // errors are gathered in event order.
        val newState = events.fold(emptyMap<String, QueryState>()) { acc, event ->
            val result = processEvent(oldQueries + acc, externalStateMap, effect, event, strategy)
            errors.addAll(result.errors)
            acc + result.queries
        }
        return Result(newState, errors)
    }

    fun runQuery(
        event: Event<P>,
        effect: QueryEffect,
        externalStateMap: Map<String, CRDTState>,
        id: String,
        state: QueryState
    ): QueryState {
        val query = queries[id] ?: error("No query found with id: $id")
        val externalState = query.createState(event, effect) ?: CRDTState.empty
        // The event's contribution is merged into the query's own stored state.
        val newInternalState = munger.combine(state.state, externalState)
        // External state is joined only for evaluation and is not stored in the returned state, so
        // later runs do not fold it into the internal state again.
        val joinedState = externalStateMap
            .get(id)
            ?.let { munger.combine(newInternalState, it) }
            ?: newInternalState
        val result = query.runQuery(joinedState, effect)
        // The checksum and activations carry over unchanged; only the internal state and the
        // result are new.
        return QueryState(
            checksum = state.checksum,
            state = newInternalState,
            result = result,
            activations = state.activations,
        )
    }

    companion object {
        /**
         * Keeps, for each key, the inner keys whose flag is true, in entry order; for example
         * {"1p": {"3": true, "5": false}} gives {"1p": ["3"]}.
         */
        fun segmentMapToArray(input: Map<String, Map<String, Boolean>>): Map<String, List<String>> =
            buildMap {
                input.forEach { (key, map) ->
                    put(key, map.entries.asSequence().filter { it.value }.map { it.key }.toList())
                }
            }
    }
}

// Entries of the right-hand map win over those of the left-hand map.
fun <K, V> merge(l: Map<K, V>, r: Map<K, V>): Map<K, V> = buildMap {
    putAll(l)
    putAll(r)
}
