/*
 * Records a debug action for an event that was tracked, which carries no server response.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo
import com.welredor.android.event.db.model.EventEntity
import java.util.Date

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class EventTracked(
    override val name: String,
    override val time: Date,
    override val viewId: String?,
    override val properties: Map<String, Any>
) : Event {
    internal companion object {
        /**
         * Copies name, time and properties from the entity, and uses its visitId as viewId.
         */
        internal fun from(event: EventEntity): EventTracked = EventTracked(event.name, event.time, event.visitId, event.properties)
    }
}
