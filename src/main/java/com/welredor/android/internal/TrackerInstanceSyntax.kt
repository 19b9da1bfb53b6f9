/*
 * Generic callbacks for adding a tracker and reacting when it closes.
 */
package com.welredor.android.internal

internal interface TrackerInstanceSyntax<in T : Any> {
    fun addNewMediaTracker(tracker: T)
    fun onTrackerClosed(tracker: T)
}
