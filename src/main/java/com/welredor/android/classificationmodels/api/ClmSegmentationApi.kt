/*
 * Retrofit interface that POSTs a segmentation request as the JSON body and suspends until the
 * response is converted; the leading slash resolves against the host root.
 */
package com.welredor.android.classificationmodels.api

import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse

import retrofit2.http.Body
import retrofit2.http.POST

internal interface ClmSegmentationApi {
    @POST("/clm/v1/segment")
    suspend fun getClassificationModelSegments(@Body request: ClmSegmentationRequest): ClmSegmentationResponse
}
