package com.welredor.android.classificationmodels.api.model

import com.squareup.moshi.JsonClass

/**
 * Response body with three string lists, all required, read and written through a Moshi JSON
 * adapter.
 */
@JsonClass(generateAdapter = true)
internal data class ClmSegmentationResponse(
    val cohorts: List<String>,
    val gam: List<String>,
    val xandrSsp: List<String>
)
