/*
 * Suspend callbacks through which the library reports debug activity: tracked and published
 * events, targeted ad requests, cohort updates and identifications. An identification carries an
 * optional tag and expiry date plus its insertion result. Publishing an identity carries the
 * server response instead.
 */
package com.welredor.android.debug

import java.util.Date

internal interface DebugActionRecorder {
    public suspend fun onEventsTracked(events: List<EventTracked>)

    public suspend fun onEventsPublished(events: List<EventPublished>)

    public suspend fun onAdRequestTargeted(
        provider: String,
        cohortsAttached: List<String>
    )

    public suspend fun onCohortsUpdated(cohorts: List<String>)

    public suspend fun onIdentification(
        thirdParty: String,
        queryId: String,
        tag: Int?,
        expiryDate: Date?,
        insertionResult: Identification.InsertionResult
    )

    public suspend fun onIdentityPublished(
        thirdParty: String,
        queryId: String,
        tag: Int?,
        serverResponse: ServerResponse
    )
}
