/*
 * Holds the audience-matching reply as a map from string keys to lists of strings.
 */
package com.welredor.android.thirdparty.api.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudienceMatchingResponse(
    val items: Map<String, List<String>>
)
