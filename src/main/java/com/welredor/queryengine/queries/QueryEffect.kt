/*
 * Context handed to query evaluation: event fields, activation flags, a segment-activation
 * callback and the current timestamp.
 */
package com.welredor.queryengine.queries

interface QueryEffect {
    var activations: Map<String, Map<String, Boolean>>
    var userId: String?
    var tags: Map<String, Any?>
    var segmentActivation: (String, String, String) -> Unit
    var properties: Map<String, Any?>
    var eventType: String?
    val timestamp: Long

    companion object
}
