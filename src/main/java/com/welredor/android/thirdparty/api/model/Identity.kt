/*
 * Pairs a tag string with an id string as one identity entry.
 */
package com.welredor.android.thirdparty.api.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Identity(
    val tag: String,
    val id: String
)
