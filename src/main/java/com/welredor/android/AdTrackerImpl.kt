/*
 * Turns media-player play, pause and completion calls into ad view, engagement and completion
 * tracking through a single scoped tracker. The constructor builds that scoped tracker once.
 * Time-on-page is fixed on. Entry/exit aggregation is read from configuration. Ad properties are
 * merged with the extra properties. Each playback call runs under a lock on this instance and
 * swaps the current MediaState for the one its transition returns. That transition may report a
 * play position as a percentage viewed. Completion stops the state before closing the scoped
 * tracker. Plain events, clicks and ad-property events all funnel into the locked track call.
 */
package com.welredor.android

import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.internal.mediatracker.toEventProperties
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class AdTrackerImpl constructor(
    duration: Long,
    private val viewId: String,
    clientContextProvider: ClientContextProvider,
    private val adProperties: AdTracker.AdProperties?,
    eventTracker: ContextualEventTracker,
    properties: EventProperties?,
    viewEventName: String,
    private val clickedEventName: String,
    private val engagementEventName: String,
    completionEventName: String,
    configProvider: ConfigProvider,
    timeoutMs: Long,
    private val currentTimeFunction: () -> Long,
    scopedTrackerCreator: (
        enableTimeOnPage: Single<Boolean>,
        timeOnPage: Single<Long>,
        enableEntryExit: Single<Boolean>,
        viewEventName: String,
        engagementEventName: String,
        completionEventName: String,
        clientInfo: ClientInfo,
        eventTracker: ContextualEventTracker,
        viewId: ViewId,
        eventProperties: EventProperties?,
        currentTimeFunction: () -> Long
    ) -> ScopedTracker = scopedTrackerDefaultCreator
) : AdTracker {

    /**
     * Entry/exit aggregation falls back to false in three cases: the configuration errors, it
     * emits nothing within timeoutMs, or it completes empty. first(false) turns the stream into a
     * Single for the scoped tracker.
     */
    private val scopedTracker = scopedTrackerCreator(
        Single.just(true),
        Single.just(0),
        configProvider.configuration
            .map { it.isEntryExitAggregationEnabled }
            .timeout(timeoutMs, TimeUnit.MILLISECONDS, Schedulers.computation())
            .onErrorReturnItem(false)
            .first(false),
        viewEventName,
        engagementEventName,
        completionEventName,
        clientContextProvider.clientInfo(),
        eventTracker,
        ViewId(viewId),
        EventProperties.merge(adProperties?.toEventProperties(), properties),
        currentTimeFunction
    )

    /**
     * Playback begins in a paused state. Every play, pause and completion replaces it with the
     * state returned by that MediaState transition.
     */
    private var state: MediaState = MediaState.Running.Paused(0, 0)

    private val eventProperties = EventProperties.merge(adProperties?.toEventProperties(), properties)

    /**
     * Negative durations are clamped to 0, which turns percentage-viewed updates off entirely.
     */
    private var durationMs: Long = duration.coerceAtLeast(0)

    private fun updatePercentageViewed(playPosition: Long) {
        // A zero duration, such as AdTracker.UNKNOWN_DURATION, would make the ratio below a
        // division by zero, so nothing is reported.
        if (durationMs == 0L) {
            return
        }

        // The position is clamped to the duration before dividing. For example, with a duration of
        // 30000, a position of 15000 gives 0.5 and a position of 45000 gives 1.0.
        val percentageViewed = (playPosition.coerceIn(0L..durationMs).toFloat() / durationMs.toFloat())
        if (percentageViewed > 1f || percentageViewed < 0f) {
            return
        }

        scopedTracker.updateContentPercentageViewed(percentageViewed)
    }

    override fun play(position: Long?) {
        synchronized(this) {
            // The scoped tracker resumes before the state transition, and that transition may then
            // report a percentage from the given position.
            scopedTracker.resume()
            state = state.resume(position, currentTimeFunction()) { updatePercentageViewed(it) }
        }
    }

    override fun pause() {
        synchronized(this) {
            scopedTracker.pause()
            state = state.pause(currentTimeFunction()) { updatePercentageViewed(it) }
        }
    }

    override fun completion() {
        synchronized(this) {
            // Stopping the state first lets its last percentage update reach the scoped tracker
            // before close.
            state = state.stop(currentTimeFunction()) { updatePercentageViewed(it) }
            scopedTracker.close()
        }
    }

    override fun clicked() {
        // Clicks carry the merged ad and constructor properties, not just the ad properties.
        track(clickedEventName, eventProperties)
    }

    override fun track(eventName: String) {
        track(eventName, properties = null)
    }

    override fun trackWithAdProperties(eventName: String) {
        track(eventName, adProperties?.toEventProperties())
    }

    override fun track(eventName: String, properties: EventProperties?) {
        synchronized(this) {
            scopedTracker.track(eventName, properties)
        }
    }

    override fun trackWithAdProperties(eventName: String, customProperties: EventProperties) {
        // Custom properties go first and ad properties second into EventProperties.merge.
        val properties = EventProperties.merge(customProperties, adProperties?.toEventProperties())
        track(
            eventName = eventName,
            properties = properties
        )
    }
}
