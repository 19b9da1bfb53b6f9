/*
 * Reads QueryState first through kotlinx.serialization on a peeked copy of the value. If that
 * throws SerializationException, it reads the same object field by field with the injected Moshi
 * adapters. Writing always goes through kotlinx.serialization and embeds the encoded text as raw
 * JSON.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.queries.QueryResult
import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.state.CRDTState
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.squareup.moshi.internal.Util
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okio.buffer
import okio.source

@Suppress("DEPRECATION")
internal object QueryStateAdapter {

    /**
     * The order of these names fixes the indexes that selectName returns: 0 checksum, 1 state, 2
     * result, 3 activations.
     */
    private val options = JsonReader.Options.of("checksum", "state", "result", "activations")

    @FromJson
    @Throws(IOException::class)
    fun fromJson(
        reader: JsonReader,
        stringAdapter: JsonAdapter<String>,
        mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>>,
        mapOfStringSetOfStringAdapter: JsonAdapter<Map<String, Set<String>>>,
        stateAdapter: JsonAdapter<CRDTState>
    ): QueryState {
        // Peeking leaves the real reader untouched, so the fallback below can still read the
        // object from its start.
        return try {
            // Decode from a peeked copy, then consume the value on the real reader
            val state = Json.decodeFromString(QueryState.serializer(), reader.peekJson().nextSource().readUtf8())
            reader.nextSource()
            state
        } catch (serializationException: SerializationException) {
            // Fallback: read the object field by field
            var checksum: String? = null
            // State is optional: a missing or null "state" field leaves it as CRDTState.initial.
            var state: CRDTState = CRDTState.initial
            var result: Map<String, Any>? = null
            var activations: Map<String, Set<String>>? = null

            reader.beginObject()
            while (reader.hasNext()) {
                // A field that appears twice keeps its last value.
                when (reader.selectName(options)) {
                    0 -> {
                        checksum = stringAdapter.fromJson(reader)
                        if (checksum == null) throw Util.unexpectedNull("checksum", "checksum", reader)
                    }
                    1 -> state = stateAdapter.fromJson(reader) ?: CRDTState.initial
                    2 -> {
                        result = mapOfStringAnyAdapter.fromJson(reader)
                        if (result == null) throw Util.unexpectedNull("result", "result", reader)
                    }
                    3 -> {
                        activations = mapOfStringSetOfStringAdapter.fromJson(reader)
                        if (activations == null) throw Util.unexpectedNull("activations", "activations", reader)
                    }
                    -1 -> {
                        // An unknown name returns -1, and both the name and its value are skipped.
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()

            // Checksum, result and activations must all be present; a missing one throws.
            if (checksum == null) throw Util.missingProperty("checksum", "checksum", reader)
            if (result == null) throw Util.missingProperty("result", "result", reader)
            // Only the Boolean under the map's own "result" key is kept; for example {"result":
            // true} gives QueryResult(true), while a string or absent value gives false.
            val queryResult = QueryResult((result["result"] as? Boolean ?: false))
            if (activations == null) throw Util.missingProperty("activations", "activations", reader)

            return QueryState(
                checksum,
                state,
                queryResult,
                activations
            )
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, state: QueryState?) {
        // Null is rejected instead of being written, so callers must wrap this adapter with
        // nullSafe to allow it.
        if (state == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.value(
            ByteArrayInputStream(Json.encodeToString(QueryState.serializer(), state).toByteArray()).source().buffer()
        )
    }
}
