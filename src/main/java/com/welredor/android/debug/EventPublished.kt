/*
 * Records a debug action for an event that was sent, together with the server response it
 * received.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo
import com.welredor.android.event.db.model.EventEntity
import java.util.Date

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class EventPublished(
    override val name: String,
    override val time: Date,
    override val viewId: String?,
    override val properties: Map<String, Any>,
    val serverResponse: ServerResponse
) : Event {
    internal companion object {
        /**
         * Name, time and properties are copied from the stored entity, and its visitId becomes
         * viewId.
         */
        internal fun from(event: EventEntity, serverResponse: ServerResponse): EventPublished = EventPublished(
            event.name,
            event.time,
            event.visitId,
            event.properties,
            serverResponse
        )
    }
}
