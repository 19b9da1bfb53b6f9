package com.welredor.android

/**
 * The properties sent with an event: string keys mapped to strings, numbers, booleans, string
 * lists or nested properties. Immutable; build one with [Builder].
 */
class EventProperties private constructor(val values: Map<String, Any?>) {

    class Builder {
        private val values = LinkedHashMap<String, Any?>()

        fun with(key: String, value: String?): Builder = apply { values[key] = value }

        fun with(key: String, value: Int): Builder = apply { values[key] = value }

        fun with(key: String, value: Number?): Builder = apply { values[key] = value }

        fun with(key: String, value: Boolean): Builder = apply { values[key] = value }

        fun with(key: String, value: EventProperties?): Builder = apply { values[key] = value }

        fun withStrings(key: String, value: List<String>): Builder = apply { values[key] = value.toList() }

        fun build(): EventProperties = EventProperties(values.toMap())
    }

    override fun toString(): String = values.toString()

    companion object {
        /**
         * Placed under a key, asks the collector to fill in the user's internet provider.
         */
        @JvmStatic
        val ISP_INFO: EventProperties = EventProperties(mapOf("enrich" to "isp"))

        /**
         * Placed under a key, asks the collector to fill in the user's approximate location.
         */
        @JvmStatic
        val GEO_INFO: EventProperties = EventProperties(mapOf("enrich" to "geo"))
    }
}
