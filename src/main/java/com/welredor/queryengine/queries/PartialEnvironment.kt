/*
 * Holds optional session, view, segment and lookalike-model data, where every field defaults to
 * null.
 */
package com.welredor.queryengine.queries

internal data class PartialEnvironment(
    val sessionId: String? = null,
    val viewId: String? = null,
    val segments: Map<*, *>? = null,
    val lookalikeModels: Map<*, *>? = null,
)
