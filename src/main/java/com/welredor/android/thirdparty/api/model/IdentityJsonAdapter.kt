/*
 * Reads and writes an Identity as a JSON object with string members tag and id. These may appear
 * in any order, and unknown members are skipped. One string adapter serves both members, and a
 * null or absent member throws.
 */
package com.welredor.android.thirdparty.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class IdentityJsonAdapter(moshi: Moshi) : JsonAdapter<Identity>() {
    /**
     * Indices 0 and 1 in the when below stand for tag and id, in that order.
     */
    private val options = JsonReader.Options.of("tag", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tag")

    override fun fromJson(reader: JsonReader): Identity {
        var tag: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated member overwrites its earlier value. An explicit null fails
                // immediately.
                0 -> tag = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tag", "tag", reader)
                1 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
            }
        }
        reader.endObject()
        // With both members absent, tag is checked first, so the error names tag.
        return Identity(
            tag ?: throw Util.missingProperty("tag", "tag", reader),
            id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Identity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output always writes tag before id, whatever order was read.
        writer.beginObject()
        writer.name("tag")
        stringAdapter.toJson(writer, value_.tag)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }

    /**
     * 30 is 21 prefix characters, 8 for Identity and one parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(")
        append("Identity")
        append(')')
    }
}
