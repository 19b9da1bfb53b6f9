/*
 * Converts the segmentation request to and from a JSON object with userId and userCohorts fields.
 * Nested adapters are obtained once from the Moshi instance at construction and handle each value.
 * Field names are matched through an options table, and each name's index picks a branch in
 * fromJson. Parsing fills nullable locals, skips unknown keys, and throws when a field is null or
 * absent.
 */
package com.welredor.android.classificationmodels.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ClmSegmentationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClmSegmentationRequest>() {
    /**
     * Index 0 is userId and index 1 is userCohorts, so reordering these names changes which branch
     * fromJson takes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "userCohorts")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(),
        "userId"
    )
    /**
     * javaObjectType gives java.lang.Integer, because a JVM List holds boxed values, not primitive
     * int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter<List<Int>>(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "userCohorts"
    )

    override fun fromJson(reader: JsonReader): ClmSegmentationRequest {
        var userId: String? = null
        var userCohorts: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Fields may arrive in any order, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> userId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                1 -> userCohorts = listOfIntAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("userCohorts", "userCohorts", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked only after the object is closed, so {"userId":"a"} fails here on
        // userCohorts.
        return ClmSegmentationRequest(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            userCohorts = userCohorts ?: throw Util.missingProperty("userCohorts", "userCohorts", reader)
        )
    }

    /**
     * Always writes userId before userCohorts; null input throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, ClmUserCohortsRequest: ClmSegmentationRequest?) {
        if (ClmUserCohortsRequest == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, ClmUserCohortsRequest.userId)
        writer.name("userCohorts")
        listOfIntAdapter.toJson(writer, ClmUserCohortsRequest.userCohorts)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(44) {
            append("GeneratedJsonAdapter(")
            append("ClmSegmentationRequest")
            append(')')
        }
    }
}
