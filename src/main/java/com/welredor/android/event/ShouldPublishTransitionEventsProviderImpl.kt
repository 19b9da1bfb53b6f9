package com.welredor.android.event

import com.welredor.android.config.ConfigProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

internal class ShouldPublishTransitionEventsProviderImpl(
    configProvider: ConfigProvider,
    private val coroutineScope: CoroutineScope
) : ShouldPublishTransitionEventsProvider {

    // We use a state flow because we always want to be able to obtain the most recent value
    // without having to wait for a new item to be published to the flow.
    private val activeTrackers = MutableStateFlow(emptyList<TrackerType>())

    /**
     * DISABLED only while config enables entry/exit aggregation and at least one PAGE tracker is
     * active. combine emits nothing until the configuration flow has emitted. Lazily starts
     * upstream on the first collector and keeps it running in coroutineScope.
     */
    override val shouldPublishTransitionEvents: Flow<TransitionEventPublishingState> =
        configProvider.configurationFlow
            .map { it.isEntryExitAggregationEnabled }
            .combine(activeTrackers) { isEntryExitAggregationEnabled, activeTrackers ->
                val shouldDisableUserPageAutoTracking = isEntryExitAggregationEnabled &&
                    activeTrackers.contains(TrackerType.PAGE)
                if (shouldDisableUserPageAutoTracking) {
                    TransitionEventPublishingState.DISABLED
                } else {
                    TransitionEventPublishingState.ENABLED
                }
            }
            .shareIn(
                scope = coroutineScope,
                started = SharingStarted.Lazily,
                // always replay the most recent value for multiple downstream collectors
                replay = 1
            )

    override fun addActiveTracker(tracker: TrackerType) {
        // The update runs in a launched coroutine, so the change is not yet visible when this
        // returns.
        coroutineScope.launch {
            val activeTrackers = activeTrackers.value
            // Duplicates are kept, so two PAGE adds need two removes before publishing is enabled
            // again.
            val updatedTrackers = listOf(tracker) + activeTrackers
            this@ShouldPublishTransitionEventsProviderImpl.activeTrackers.emit(updatedTrackers)
        }
    }

    override fun removeActiveTracker(tracker: TrackerType) {
        coroutineScope.launch {
            val activeTrackers = activeTrackers.value
            var trackerListChanged = false
            // this implementation outside of the default kotlin list removes only 1 matching tracker
            val updatedTrackers = activeTrackers.filterNot {
                if (!trackerListChanged && it == tracker) {
                    // remove the first matching tracker
                    trackerListChanged = true
                    true
                } else {
                    false
                }
            }
            this@ShouldPublishTransitionEventsProviderImpl.activeTrackers.emit(updatedTrackers)
        }
    }
}
