/*
 * Serializable snapshot of one query: checksum, CRDT state (default if absent), result and
 * activation sets.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.state.CRDTState
import kotlinx.serialization.Serializable

@Serializable
data class QueryState(
    val checksum: String,
    val state: CRDTState = CRDTState.default,
    val result: QueryResult,
    val activations: Map<String, Set<String>>,
)
