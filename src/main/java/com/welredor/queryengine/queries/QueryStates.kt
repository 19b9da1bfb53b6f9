/*
 * Abstract view over named QueryState entries, giving derived segment and activation views plus
 * JSON output, with create returning the internal implementation.
 */
package com.welredor.queryengine.queries

sealed class QueryStates {
    abstract val states: Map<String, QueryState>
    abstract val segments: Set<String>

    abstract fun toJson(): String

    abstract val tpdActivations: LinkedHashMap<String, Set<String>>

    /**
     * Equality checks only the runtime class and the states map, so instances with equal states
     * compare equal; hashCode uses the same map.
     */
    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            javaClass != other?.javaClass -> false
            states != (other as QueryStates).states -> false
            else -> true
        }

    override fun hashCode(): Int = states.hashCode()

    companion object {
        fun create(states: Map<String, QueryState>): QueryStates = QueryStatesImpl(states)
    }
}
