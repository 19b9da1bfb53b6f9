package com.welredor.android.thirdparty.api

import com.welredor.android.thirdparty.api.model.AudienceMatchingRequestBody
import com.welredor.android.thirdparty.api.model.AudienceMatchingResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface AudienceMatchingApi {

    /**
     * The welredorId argument fills the path placeholder, and the Single emits the one parsed
     * response.
     */
    @POST("/audience-matching/v1/id/{welredorId}/audiences")
    fun getAudienceMatching(
        @Path("welredorId") welredorId: String,
        @Body requestBody: AudienceMatchingRequestBody
    ): Single<AudienceMatchingResponse>
}
