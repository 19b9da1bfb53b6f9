/*
 * Holds the identity list sent as the JSON body of audience-matching requests.
 */
package com.welredor.android.thirdparty.api.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudienceMatchingRequestBody(
    val identities: List<Identity>
)
