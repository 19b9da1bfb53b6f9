/*
 * Tracks playback as a state machine whose transitions return a new state and report the furthest
 * position reached through updatePercentageViewed. While resumed, the current position is never
 * stored; it is derived as resumedPosition plus the time elapsed since resumedTimestamp. Pausing
 * freezes that derived position, resuming restarts the clock from it or from a supplied position,
 * and stopping ends tracking.
 */
package com.welredor.android

internal sealed class MediaState {

    fun stop(positionMs: Long, updatePercentageViewed: (Long) -> Unit): MediaState =
        when (this) {
            is Running.Resumed -> {
                // Example: resumed at timestamp 1000 from position 5000 with max 4000, stop(3000)
                // gives 2000 elapsed, position 7000, and reports 7000.
                val watchedMilliseconds = positionMs - resumedTimestamp
                val currentPositionMs = resumedPosition + watchedMilliseconds

                Stopped.also {
                    updatePercentageViewed(maxOf(currentPositionMs, maxPositionMs))
                }
            }
            is Running.Paused -> Stopped
            is Stopped -> this
        }

    fun pause(positionMs: Long, updatePercentageViewed: (Long) -> Unit): MediaState =
        when (this) {
            is Running.Resumed -> {
                val watchedMilliseconds = positionMs - resumedTimestamp
                val currentPositionMs = resumedPosition + watchedMilliseconds

                // The pause position may fall below the maximum after a backward seek, so the two
                // are kept apart.
                Running.Paused(
                    maxPositionMs = maxOf(currentPositionMs, maxPositionMs),
                    pausedPosition = currentPositionMs
                ).also { updatePercentageViewed(it.maxPositionMs) }
            }
            is Running.Paused -> this
            is Stopped -> this
        }

    fun resume(newPosition: Long?, resumedTimestamp: Long, updatePercentageViewed: (Long) -> Unit): MediaState {
        // Negative positions are treated as the start of the media
        val safeNewPosition = newPosition?.coerceAtLeast(0L)
        return when (this) {
            is Running.Paused -> {
                // A null position continues from where playback was paused.
                val pausedPosition = safeNewPosition ?: this.pausedPosition
                Running.Resumed(
                    resumedTimestamp = resumedTimestamp,
                    resumedPosition = pausedPosition,
                    maxPositionMs = (safeNewPosition ?: 0L).coerceAtLeast(maxPositionMs)
                ).also { updatePercentageViewed(it.maxPositionMs) }
            }
            is Running.Resumed -> {
                // Time since the previous resume is folded into the position before the clock
                // restarts, so no watched time is lost.
                val watchedMilliseconds = resumedTimestamp - this.resumedTimestamp
                val currentPositionMs = resumedPosition + watchedMilliseconds

                Running.Resumed(
                    resumedTimestamp = resumedTimestamp,
                    resumedPosition = safeNewPosition ?: currentPositionMs,
                    maxPositionMs = (safeNewPosition ?: 0L)
                        .coerceAtLeast(maxOf(currentPositionMs, this.maxPositionMs))
                ).also { updatePercentageViewed(it.maxPositionMs) }
            }
            is Stopped -> this
        }
    }

    /**
     * Tracking has ended, and every transition returns this state unchanged.
     */
    object Stopped : MediaState()

    /**
     * Each transition takes the larger of the old and new maximum, so it never decreases.
     */
    sealed class Running(open val maxPositionMs: Long) : MediaState() {

        data class Resumed(
            val resumedTimestamp: Long,
            val resumedPosition: Long,
            override val maxPositionMs: Long
        ) : Running(maxPositionMs)

        data class Paused(
            override val maxPositionMs: Long,
            val pausedPosition: Long
        ) : Running(maxPositionMs)
    }
}
