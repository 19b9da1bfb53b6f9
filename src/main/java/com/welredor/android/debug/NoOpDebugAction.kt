/*
 * Implements both the recorder and the provider side of debug actions with nothing behind them:
 * every callback returns at once and nothing is stored, so the action stream stays empty.
 */
package com.welredor.android.debug

import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

internal class NoOpDebugAction : DebugActionRecorder, DebugActionProvider {
    /**
     * emptyFlow completes without emitting, so collectors receive no list at all, not even an
     * empty one.
     */
    override val debugActions: Flow<List<DebugAction>> = emptyFlow<List<DebugAction>>()
    override suspend fun onEventsTracked(events: List<EventTracked>) {}

    override suspend fun onAdRequestTargeted(adId: String, segments: List<String>) {}

    override suspend fun onCohortsUpdated(cohorts: List<String>) {}

    override suspend fun onEventsPublished(events: List<EventPublished>) {}

    override suspend fun onIdentification(
        tag: String,
        alias: String,
        priority: Int?,
        expiry: Date?,
        insertionResult: Identification.InsertionResult
    ) {}

    override suspend fun onIdentityPublished(
        tag: String,
        alias: String,
        priority: Int?,
        serverResponse: ServerResponse
    ) {}
}
