/*
 * Lets Moshi read and write CRDTState by handing the raw text of one JSON value to
 * kotlinx.serialization and back. Both directions use the same CRDTStateSerializer, so a state
 * written by toJson is decoded by fromJson.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlinx.serialization.json.Json
import okio.buffer
import okio.source

// The state is (de)serialized with kotlinx.serialization and passed through Moshi as raw JSON
object CRDTStateAdapter {

    /**
     * nextSource hands over the whole next value, whatever its shape; malformed content fails
     * inside Json.decodeFromString with a kotlinx.serialization exception.
     */
    @FromJson
    @Throws(IOException::class)
    fun fromJson(reader: JsonReader): CRDTState = Json.decodeFromString(
        CRDTStateSerializer,
        reader.nextSource().readUtf8()
    )

    /**
     * A null state is written as CRDTState.initial, so this adapter never emits JSON null.
     */
    @ToJson
    fun toJson(writer: JsonWriter, state: CRDTState?) {
        writer.value(
            ByteArrayInputStream(
                Json.encodeToString(CRDTStateSerializer, state ?: CRDTState.initial).toByteArray()
            ).source().buffer()
        )
    }
}
