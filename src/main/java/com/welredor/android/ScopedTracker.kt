package com.welredor.android

import com.welredor.android.event.EntryExitAggregator
import com.welredor.android.event.EventAggregator
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Interface for object which tracks events with a certain bound scope
 */
interface ScopedTracker : Closeable {

    /**
     * Aggregate events reported by this Tracker, adding them to the given aggregators.
     * @param entryExitAggregator Added to for anything with a definite entry and exit
     * @param eventAggregator Added to for all events which don't have a defined entry and exit
     * @param scope scope to execute aggregation under
     * @param context context to execute aggregation under
     */
    @ExperimentalAPI
    fun startAggregation(
        entryExitAggregator: EntryExitAggregator,
        eventAggregator: EventAggregator,
        scope: CoroutineScope,
        context: CoroutineContext = Dispatchers.Default
    )

    /**
     * Update the percentage of the content currently viewed.
     */
    fun updateContentPercentageViewed(percentage: Float)

    /**
     * Resets the measurement made through [updateContentPercentageViewed]
     */
    fun resetContentPercentageViewed()

    /**
     * Signal that the page has been resumed.
     */
    fun resume()

    /**
     * Signal that the page has been paused.
     */
    fun pause()

    /**
     * Track an event with the provided name
     *
     * @param event Name of event
     */
    fun track(event: String)

    /**
     * Track an event with the provided name and properties
     *
     * @param event Name of event
     * @param properties properties to track with this event
     */
    fun track(event: String, properties: EventProperties?)
}
