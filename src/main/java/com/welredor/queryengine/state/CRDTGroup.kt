package com.welredor.queryengine.state

internal sealed interface CRDTGroup<K> {

    fun clean(): CRDTGroup<K>

    fun trim(): CRDTGroup<K>

    fun isEmpty(): Boolean

    data class Windowed<K : Comparable<K>> internal constructor(
        val key: K?,
        val group: Map<K, CRDTState>,
    ) : CRDTGroup<K> {

        override fun clean(): CRDTGroup<K> = this

        override fun trim(): CRDTGroup<K> {
            return if (this.key == null) {
                this
            } else {
                val key = this.key

                Windowed(key, group.dropBelow(key))
            }
        }

        /**
         * A set key counts as state even when the group has no entries.
         */
        override fun isEmpty(): Boolean = key == null && group.isEmpty()
    }

    data class CountLimit<K : Comparable<K>> internal constructor(
        val n: Int,
        val limit: K?,
        val group: Map<K, CRDTState>,
    ) : CRDTGroup<K> {

        override fun clean(): CRDTGroup<K> = this

        // To trim, we find the lowest key of the highest `n` items in the group.
        // We must also take into account `limit`. If it is larger than that key,
        // we choose that:
        // ```
        // val newLimit = max(lowest key of the highest n items, limit)
        // ```
        // We finally compare the `newLimit` to the keys of the group, and keep only items whose key is
        // greater than or equal to `newLimit`
        override fun trim(): CRDTGroup<K> {
            val size = group.size
            // Keys sorted ascending; index size - n is the lowest of the top n keys. Example: keys
            // 1..5 and n = 3 give index 2, key 3, so 3, 4 and 5 are kept. With fewer than n
            // entries, no key is forced.
            val nLowest = if (size >= n) group.keys.sorted().elementAt(size - n) else null

            // The limit never moves down; a null side defers to the other.
            val newLimit = when {
                nLowest == null -> limit
                limit == null -> nLowest
                else -> maxOf(nLowest, limit)
            }

            return CountLimit(n, newLimit, group.dropBelow(newLimit))
        }

        override fun isEmpty(): Boolean = limit == null && group.isEmpty()
    }

    data class UniqueLimit<K : Comparable<K>> internal constructor(
        val n: Int,
        val limit: K?,
        val group: Map<K, CRDTState>,
    ) : CRDTGroup<K> {

        override fun clean(): CRDTGroup<K> = this

        // To trim, we walk the group from the highest key down, collecting the distinct keys of the
        // unbounded groups nested inside, until we have `n` of them.
        // The key at which we stop becomes the new limit (entries without a nested unbounded group are skipped).
        // We then take into account `limit`: if it is larger, it is kept instead:
        // ```
        // val newLimit = max(stop key, limit)
        // ```
        // We finally keep only items whose key is greater than or equal to `newLimit`.
        override fun trim(): CRDTGroup<K> {
            val sorted = group.toList().sortedByDescending { it.first }
            // Calculate which group to be part of the new grouped state

            val accumulator = mutableSetOf<Any?>()
            // Stays null until `n` distinct keys are collected, so no key is forced while the
            // group holds fewer than `n` unique keys.
            var newLeast: K? = null

            for ((key, state) in sorted) {
                val unbounded = state.asUnbounded() ?: continue
                // A set, so a key repeated across nested groups counts once toward n.
                accumulator += unbounded.value.keys
                if (accumulator.count() >= n) {
                    newLeast = key
                    break
                }
            }

            val newLimit = when {
                newLeast == null -> limit
                limit == null -> newLeast
                else -> maxOf(newLeast, limit)
            }

            return UniqueLimit(n, newLimit, group.dropBelow(newLimit))
        }

        override fun isEmpty(): Boolean = limit == null && group.isEmpty()
    }

    data class Unbounded<K> internal constructor(val value: Map<K, CRDTState>) : CRDTGroup<K> {

        override fun clean(): CRDTGroup<K> {
            val cleaned = HashMap<K, CRDTState>(value.size, 1.0f)
            value.forEach { key, state ->
                // Remove the state if it is a Null state (as it carries no information)
                // Also, apply the cleanup to remove potential null remaining inside
                val s = when (state.algebra) {
                    is ExtendedAlgebra.Null -> null
                    else -> state.clean()
                }

                if (s != null) {
                    cleaned[key] = s
                }
            }
            return Unbounded(cleaned)
        }

        override fun trim(): CRDTGroup<K> = this

        override fun isEmpty(): Boolean = value.isEmpty()
    }
}

/**
 * Keys equal to `top` are kept; a null `top` returns the map unchanged.
 */
private fun <K : Comparable<K>> Map<K, CRDTState>.dropBelow(top: K?): Map<K, CRDTState> =
    if (top != null) filterTo(HashMap<K, CRDTState>(size, 1.0f)) { it.key >= top } else this
