/*
 * Contract for deriving a flow of event properties from an EventAggregator.
 */
package com.welredor.android.event

import com.welredor.android.EventProperties
import kotlinx.coroutines.flow.Flow

internal interface EntryExitAggregator {
    fun entryExitAggregationsPropertyFlow(eventAggregator: EventAggregator): Flow<EventProperties>
}
