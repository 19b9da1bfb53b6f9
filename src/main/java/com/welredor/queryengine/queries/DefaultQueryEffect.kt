/*
 * A mutable QueryEffect whose fields start empty and whose timestamp calls the supplied provider
 * on every read, so two reads can return different times.
 */
package com.welredor.queryengine.queries

class DefaultQueryEffect(private val timestampProvider: () -> Long) : QueryEffect {
    override var userId: String? = null

    override var eventType: String? = null

    override var properties: Map<String, Any?> = emptyMap()

    override var tags: Map<String, Any?> = emptyMap()
    override var activations: Map<String, Map<String, Boolean>> = emptyMap()
    override val timestamp: Long
        get() = timestampProvider.invoke()

    override var segmentActivation: (String, String, String) -> Unit = { _, _, _ -> }
}
