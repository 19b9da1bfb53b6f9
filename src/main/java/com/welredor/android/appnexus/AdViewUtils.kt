@file:JvmName("AdViewUtils")

package com.welredor.android.appnexus

import androidx.annotation.Keep
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.NativeAdRequest
import com.welredor.android.WelredorSdk
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction

private const val WELREDOR_TARGETING_KEY = "welredor"

/**
 * AppNexus reads activations under this key, separate from the "dfp" entry used for Ad Manager.
 */
private const val ACTIVATIONS_KEY = "appnexus_adserver"

private const val WELREDOR_TIME_KEY = "ptime"

private const val WELREDOR_USER_ID_KEY = "puid"

/**
 * Adds [WelredorSdk.getCurrentActivations] to the
 * [AdView.addCustomKeywords] for each activation in the
 * "welredor" custom field and also adds the current time (as [WELREDOR_TIME_KEY]) as well as the
 * current user id (as [WELREDOR_USER_ID_KEY]).
 *
 * This should be called right before making the ad request.
 */
@Keep
fun AdView.addWelredorTargeting(welredor: WelredorSdk) {
    val segments = getReactionSegments(welredor)
    logAppendedSegments(welredor.logger(), segments)
    welredor.recordAppNexusTargeting(segments)
    // Each segment is added as its own keyword under the same "welredor" key. An empty list adds
    // none, but time and user id are still added.
    segments
        .forEach {
            addCustomKeywords(WELREDOR_TARGETING_KEY, it)
        }

    addCustomKeywords(WELREDOR_TIME_KEY, CurrentTimeAdapter.currentTimeAsString())
    addCustomKeywords(WELREDOR_USER_ID_KEY, welredor.currentUserId())
}

/**
 * Sets an ad listener that forwards all callbacks to [listener] and also records an AppNexus
 * ad impression with Welredor on each impression.
 */
@Keep
@JvmOverloads
fun AdView.setWelredorAdListener(welredor: WelredorSdk, listener: AdListener? = null) {
    // This replaces any listener already on the view; pass it as [listener] to keep its callbacks.
    welredor.trackApiCall(ApiFunction.SET_WELREDOR_AD_LISTENER) {
        setAdListener(
            WelredorAdListener(
                listener,
                welredor
            )
        )
    }
}

/**
 * Adds [WelredorSdk.getCurrentActivations] to the
 * [NativeAdRequest.addCustomKeywords] for each activation in the
 * "welredor" custom field and also adds the current time (as [WELREDOR_TIME_KEY]) as well as the
 * current user id (as [WELREDOR_USER_ID_KEY]).
 *
 * This should be called right before making the ad request.
 */
@Keep
fun NativeAdRequest.addWelredorTargeting(welredor: WelredorSdk) {
    // Unlike the AdView version, this neither logs nor records the targeting; it only adds
    // keywords.
    getReactionSegments(welredor)
        .forEach {
            addCustomKeywords(WELREDOR_TARGETING_KEY, it)
        }

    addCustomKeywords(WELREDOR_TIME_KEY, CurrentTimeAdapter.currentTimeAsString())
    addCustomKeywords(WELREDOR_USER_ID_KEY, welredor.currentUserId())
}

internal fun getReactionSegments(welredor: WelredorSdk): List<String> =
    welredor.trackApiCall(ApiFunction.ADD_REACTION_SEGMENTS) {
        welredor.getCurrentActivations()[ACTIVATIONS_KEY] ?: emptyList()
    }

private fun logAppendedSegments(
    logger: Logger,
    segments: List<String>,
) {
    logger
        .i {
            val appendedSegments =
                segments.joinToString()
                    .ifEmpty { "Segment list is empty" }

            "Welredor segments appended to AppNexus request: $appendedSegments"
        }
}
