/*
 * Holds a user's query states together with their external state, effects and activations, and
 * converts them to and from QueryStates. Activations are kept separately in tpdActivations as sets
 * and are written back onto each state on the way out.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.state.CRDTState

data class UserState(
    val internalQueryStates: Map<String, QueryState>,
    val externalStateMap: Map<String, CRDTState>,
    val effects: QueryEffect,
    val tpdActivations: Map<String, Map<String, Set<Boolean>>>,
) {

    /**
     * Each state's activations are replaced by its tpdActivations entry, copied into a
     * LinkedHashMap, or by an empty map when the id has no entry.
     */
    fun toQueryStates(): QueryStates = QueryStatesImpl(
        states = internalQueryStates.mapValues { (id, state) ->
            state.copy(
                activations = tpdActivations
                    .get(id)
                    ?.let { LinkedHashMap(it) }
                    ?: emptyMap()
            )
        }
    )

    companion object {
        // tpdActivations is built from the same states, with each activation value turned into a
        // set so repeated flags collapse; internalQueryStates still keeps the original
        // activations.
        fun fromQueryStates(
            states: QueryStates,
            externalStateMap: Map<String, CRDTState>,
            effects: QueryEffect
        ): UserState = UserState(
            internalQueryStates = states.getStates(),
            externalStateMap = externalStateMap,
            effects = effects,
            tpdActivations = states
                .getStates()
                .mapValues { (_, state) ->
                    state
                        .activations
                        .mapValues { (_, value) -> value.toSet() }
                        .toMap()
                }
                .toMap(),
        )
    }
}
