package com.welredor.android.metrics

/**
 * The public SDK calls whose use is counted through [com.welredor.android.WelredorSdk.trackApiCall].
 */
enum class ApiFunction {
    ADD_REACTION_SEGMENTS,
    SET_WELREDOR_AD_LISTENER,
    RECORD_APPNEXUS_AD_IMPRESSION,
}
