/*
 * Contract for a flow of transition event publishing states, plus adding and removing active
 * trackers.
 */
package com.welredor.android.event

import kotlinx.coroutines.flow.Flow

internal interface ShouldPublishTransitionEventsProvider {

    val shouldPublishTransitionEvents: Flow<TransitionEventPublishingState>

    fun addActiveTracker(tracker: TrackerType)

    fun removeActiveTracker(tracker: TrackerType)
}
