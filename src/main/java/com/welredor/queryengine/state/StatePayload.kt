/*
 * Represents a node's value as a Tuple of nested payloads or a number or string group over a
 * CRDTGroup, each reporting emptiness and compacting into a new payload.
 */
package com.welredor.queryengine.state

sealed interface StatePayload {
    val isEmpty: Boolean

    fun compact(): StatePayload

    sealed interface StateGroupPayload<out K : Any> : StatePayload {
        val value: CRDTGroup
    }

    data class Tuple(val value: List<StatePayload>) : StatePayload {
        /**
         * True only for an empty list; a Tuple of empty payloads is not empty.
         */
        override val isEmpty: Boolean
            get() = value.isEmpty()

        /**
         * Returns itself, leaving nested payloads uncompacted.
         */
        override fun compact(): StatePayload = this

        companion object
    }

    data class NumberGroup(override val value: CRDTGroup) : StateGroupPayload<Num> {
        override val isEmpty: Boolean
            get() = value.isEmpty

        override fun compact(): StatePayload = NumberGroup(value.clean())
    }

    data class StringGroup(override val value: CRDTGroup) : StateGroupPayload<String> {
        override val isEmpty: Boolean
            get() = value.isEmpty

        override fun compact(): StatePayload = StringGroup(value.clean())
    }
}
