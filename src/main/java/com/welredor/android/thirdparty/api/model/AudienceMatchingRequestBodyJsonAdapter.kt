/*
 * Converts AudienceMatchingRequestBody to and from a JSON object with one identities array,
 * passing each element to Moshi's Identity adapter. Reading skips unknown keys and needs
 * identities present and non-null. Writing refuses a null body.
 */
package com.welredor.android.thirdparty.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "SpellCheckingInspection")
class AudienceMatchingRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AudienceMatchingRequestBody>() {
    private val options = JsonReader.Options.of("identities")

    private val listOfIdentityAdapter: JsonAdapter<List<Identity>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java, Identity::class.java
        ), emptySet(), "identities"
    )

    override fun fromJson(reader: JsonReader): AudienceMatchingRequestBody {
        var identities: List<Identity>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // When the name is unknown, selectName returns -1 without consuming it, so both the
            // name and its value must be skipped to keep the reader aligned.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated identities key overwrites the earlier list. An explicit null
                    // throws at once, while an empty array is kept.
                    identities =
                        listOfIdentityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "identities", "identities", reader
                        )
                }
            }
        }
        reader.endObject()
        // A missing key is reported only after the whole object has been consumed.
        return AudienceMatchingRequestBody(
            identities
                ?: throw Util.missingProperty("identities", "identities", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AudienceMatchingRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("identities")
        listOfIdentityAdapter.toJson(writer, value_.identities)
        writer.endObject()
    }

    /**
     * The capacity of 49 is the 21-character prefix, 27 characters of class name and one closing
     * parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(")
        append("AudienceMatchingRequestBody")
        append(')')
    }
}
