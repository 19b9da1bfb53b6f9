/*
 * Converts QueryStates to and from one JSON object whose keys map to QueryState values, delegating
 * all entry handling to the injected map adapter.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.queries.QueryStates
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.squareup.moshi.internal.Util

private const val SEGMENT_RESULT_KEY = "result"

@Suppress("DEPRECATION")
internal object QueryStatesAdapter {

    /**
     * A JSON null makes the map adapter return null, and that is reported as a missing "queries"
     * property.
     */
    @FromJson
    fun fromJson(reader: JsonReader, mapOfStringQueryStateAdapter: JsonAdapter<Map<String, QueryState>>): QueryStates =
        mapOfStringQueryStateAdapter.fromJson(reader)?.let { QueryStates.create(it) }
            ?: throw Util.missingProperty("queries", "queries", reader)

    @ToJson
    fun toJson(writer: JsonWriter, states: QueryStates?, mapOfStringQueryStateAdapter: JsonAdapter<Map<String, QueryState>>) {
        if (states == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Only the states map is written; QueryStates.create rebuilds the wrapper from it when
        // reading.
        mapOfStringQueryStateAdapter.toJson(writer, states.states)
    }
}
