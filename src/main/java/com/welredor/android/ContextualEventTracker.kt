/*
 * Declares event sending with explicit client info, user id and event type, with or without
 * properties; AdTrackerImpl hands one to its scoped tracker.
 */
package com.welredor.android

import com.welredor.android.event.api.model.ClientInfo

internal interface ContextualEventTracker {

    fun track(
        eventName: String,
        properties: EventProperties?,
        clientInfo: ClientInfo,
        userId: String?,
        type: EventType
    )

    fun track(
        eventName: String,
        clientInfo: ClientInfo,
        userId: String?,
        type: EventType
    )
}
