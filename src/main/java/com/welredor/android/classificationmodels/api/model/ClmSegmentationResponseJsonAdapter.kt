/*
 * Converts the segmentation response between JSON and the data class, expecting an object with
 * cohorts, gam and xandrSsp string arrays. One list adapter, fetched from Moshi at construction,
 * serves all three fields. fromJson fills nullable locals as names match and skips unknown keys.
 * After closing the object it requires each field. toJson writes the fields in a fixed order.
 */
package com.welredor.android.classificationmodels.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ClmSegmentationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClmSegmentationResponse>() {
    /**
     * Positions 0, 1 and 2 map to the when branches below, so reordering these names misassigns
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cohorts", "gam", "xandrSsp")

    /**
     * This adapter is shared by all three fields because each of them is a List<String>.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "cohorts"
    )

    override fun fromJson(reader: JsonReader): ClmSegmentationResponse {
        var cohorts: List<String>? = null
        var gam: List<String>? = null
        var xandrSsp: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of these keys throws at once, instead of waiting
                // for the missing-field check.
                0 -> cohorts = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cohorts", "cohorts", reader)
                1 -> gam = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("gam", "gam", reader)
                2 -> xandrSsp = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("xandrSsp", "xandrSsp", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"cohorts":[],"gam":[]} arrives here with xandrSsp still null and throws
        // for xandrSsp, while empty arrays are accepted.
        return ClmSegmentationResponse(
            cohorts = cohorts ?: throw Util.missingProperty("cohorts", "cohorts", reader),
            gam = gam ?: throw Util.missingProperty("gam", "gam", reader),
            xandrSsp = xandrSsp ?: throw Util.missingProperty("xandrSsp", "xandrSsp", reader)
        )
    }

    /**
     * Null input throws instead of writing JSON null, so nullable values need the adapter wrapped
     * with nullSafe.
     */
    override fun toJson(writer: JsonWriter, ClmUserCohortsResponse: ClmSegmentationResponse?) {
        if (ClmUserCohortsResponse == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("cohorts")
        listOfStringAdapter.toJson(writer, ClmUserCohortsResponse.cohorts)
        writer.name("gam")
        listOfStringAdapter.toJson(writer, ClmUserCohortsResponse.gam)
        writer.name("xandrSsp")
        listOfStringAdapter.toJson(writer, ClmUserCohortsResponse.xandrSsp)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(45) {
            append("GeneratedJsonAdapter(")
            append("ClmSegmentationResponse")
            append(')')
        }
    }
}
