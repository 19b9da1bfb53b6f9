/*
 * Concrete QueryStates that recomputes both derived views from the states map on each access and
 * encodes the full map with kotlinx serializers.
 */
package com.welredor.queryengine.queries

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal class QueryStatesImpl(override val states: Map<String, QueryState>) : QueryStates() {
    /**
     * Keys whose result flag is true, e.g. {a: true, b: false} yields {a}.
     */
    override val segments: Set<String>
        get() =
            states.entries.asSequence()
                .filter { it.value.result.result }
                .map { it.key }
                .toSet()

    override fun toJson(): String = Json.encodeToString(MapSerializer(String.serializer(), QueryState.serializer()), states)

    /**
     * Preserves the states map's iteration order and skips entries with empty activations.
     */
    override val tpdActivations: LinkedHashMap<String, Set<String>>
        get() =
            states.entries.asSequence()
                .filter { it.value.activations.isNotEmpty() }
                .associateByTo(LinkedHashMap<String, Set<String>>(), { it.key }, { it.value.activations })
}
