/*
 * Folds event batches into running cohort entry and exit aggregations and exposes each accumulated
 * state as event properties; runningFold carries the state across batches.
 */
package com.welredor.android.event

import com.welredor.android.EventProperties
import com.welredor.android.event.db.model.EventEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold

internal object EntryExitAggregatorImpl : EntryExitAggregator {

    /**
     * Only SegmentEntry and SegmentExit events whose segment_number is an Int change state; for
     * example, 7 becomes addCohortEntry("7"). Any other event, or a missing or non-Int number,
     * returns aggregations unchanged.
     */
    internal fun addEventToAggregations(entity: EventEntity, aggregations: EntryExitAggregations): EntryExitAggregations =
        when (entity.name) {
            "SegmentEntry" -> (entity.properties["segment_number"] as? Int)
                ?.let { aggregations.addCohortEntry(it.toString()) }
                ?: aggregations
            "SegmentExit" -> (entity.properties["segment_number"] as? Int)
                ?.let { aggregations.addCohortExit(it.toString()) }
                ?: aggregations
            else -> aggregations
        }

    /**
     * runningFold emits the newly constructed aggregations first, so collectors get properties
     * before any batch arrives.
     */
    override fun entryExitAggregationsPropertyFlow(eventAggregator: EventAggregator): Flow<EventProperties> =
        eventAggregator.getEventsFlow()
            .runningFold(EntryExitAggregations()) { aggregations, eventEntities ->
                eventEntities.fold(aggregations) { acc, entity ->
                    addEventToAggregations(entity, acc)
                }
            }
            .map { it.toEventProperties() }

}
