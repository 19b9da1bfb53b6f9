package com.welredor.android.event

import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow

/**
 * EntryExitAggregatorImpl folds every list emitted by getEventsFlow into running cohort entry and
 * exit aggregations, so each emission adds to earlier totals.
 */
internal interface EventAggregator {

    /**
     * Subscribing to this [Observable] will produce a [List] of [EventEntity]s
     */
    fun getEvents(): Observable<List<EventEntity>>

    /**
     * Flow version of [getEvents].
     */
    fun getEventsFlow(): Flow<List<EventEntity>>

    /**
     * Will track 1 [com.welredor.android.event.db.model.EventEntity] locally but not trigger any upload.
     */
    fun trackEdgeOnlyEvent(event: EventEntity)

    /**
     * Will track multiple [com.welredor.android.event.db.model.EventEntity]s locally but not trigger any upload.
     */
    fun trackEdgeOnlyEvents(events: List<EventEntity>)
}
