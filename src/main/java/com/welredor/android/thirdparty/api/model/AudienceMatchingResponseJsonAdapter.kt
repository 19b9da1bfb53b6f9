/*
 * Reads and writes AudienceMatchingResponse as a JSON object whose items member maps each key to
 * an array of strings. Unknown members are skipped. A missing or null items value throws rather
 * than giving an empty map.
 */
package com.welredor.android.thirdparty.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("SpellCheckingInspection", "unused")
class AudienceMatchingResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AudienceMatchingResponse>() {
    private val options = JsonReader.Options.of("items")

    /**
     * The nested parameterized type lets one adapter read both the outer object and every inner
     * string array.
     */
    private val mapOfStringListOfStringAdapter: JsonAdapter<Map<String, List<String>>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java, String::class.java,
            Types.newParameterizedType(List::class.java, String::class.java)
        ), emptySet(), "items"
    )

    override fun fromJson(reader: JsonReader): AudienceMatchingResponse {
        var items: Map<String, List<String>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched name returns -1 and stays unread, so it and its value are skipped
            // together.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If items appears twice, the later map replaces the earlier one. An empty
                    // object is accepted as an empty map.
                    items = mapOfStringListOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("items", "items", reader)
                }
            }
        }
        reader.endObject()
        return AudienceMatchingResponse(
            items ?: throw Util.missingProperty("items", "items", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AudienceMatchingResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        mapOfStringListOfStringAdapter.toJson(writer, value_.items)
        writer.endObject()
    }

    /**
     * 46 is 21 prefix characters, 24 for the class name and one parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(")
        append("AudienceMatchingResponse")
        append(')')
    }
}
