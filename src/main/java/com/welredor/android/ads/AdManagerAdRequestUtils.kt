@file:JvmName("AdManagerAdRequestUtils")

package com.welredor.android.ads

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.welredor.android.WelredorSdk
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction

private const val WELREDOR_TARGETING_KEY = "welredor"

private const val ACTIVATIONS_KEY = "dfp"

private const val WELREDOR_TIME_KEY = "ptime"

private const val WELREDOR_USER_ID_KEY = "puid"

private const val WELREDOR_WORKSPACE_ID = "prmtvwid"

private const val WELREDOR_VIEW_ID = "prmtvvid"

private const val WELREDOR_SESSION_ID = "prmtvsid"

/**
 * Adds [WelredorSdk.getCurrentActivations] to the
 * [AdManagerAdRequest.Builder.addCustomTargeting] for each activation in the
 * `welredor` custom field and also adds the current time (as [WELREDOR_TIME_KEY]) as well as the
 * current user id (as [WELREDOR_USER_ID_KEY]).
 *
 * This should be called right before [AdManagerAdRequest.Builder.build]
 */
@SuppressLint("VisibleForTests")
@Keep
fun AdManagerAdRequest.Builder.addWelredorTargeting(welredor: WelredorSdk): AdManagerAdRequest.Builder {
    // Segments are read once, so the same list is logged, recorded and sent in the request.
    val segments = getReactionSegments(welredor)
    logAppendedSegments(welredor.logger(), segments)
    welredor.recordGamTargeting(segments)

    // The segment list is added even when empty; time, user id and workspace id are always set,
    // while view and session ids are added only when known.
    val builder = addCustomTargeting(WELREDOR_TARGETING_KEY, segments)
        .addCustomTargeting(WELREDOR_TIME_KEY, CurrentTimeAdapter.currentTimeAsString())
        .addCustomTargeting(WELREDOR_USER_ID_KEY, welredor.currentUserId())
        .addCustomTargeting(WELREDOR_WORKSPACE_ID, welredor.workspaceId())

    // A null view id leaves the key out rather than sending an empty value.
    welredor.viewId()?.let {
        builder.addCustomTargeting(WELREDOR_VIEW_ID, it)
    }

    welredor.sessionId()?.let {
        builder.addCustomTargeting(WELREDOR_SESSION_ID, it)
    }

    return builder
}

/**
 * Adds [WelredorSdk.getCurrentActivations] to the
 * [AdManagerAdRequest.Builder.addCustomTargeting] for each activation in the
 * `welredor` custom field and also adds the current time (as [WELREDOR_TIME_KEY]) as well as the
 * current user id (as [WELREDOR_USER_ID_KEY]) and then builds the [AdManagerAdRequest] and
 * returns it.
 */
@SuppressLint("VisibleForTests")
@Keep
fun AdManagerAdRequest.Builder.buildWithWelredorTargeting(welredor: WelredorSdk): AdManagerAdRequest {
    val builder = addWelredorTargeting(welredor)
    return builder.build()
}

internal fun getReactionSegments(welredor: WelredorSdk): List<String> =
    welredor.trackApiCall(ApiFunction.ADD_REACTION_SEGMENTS) {
        // Only activations under "dfp" apply here; a missing entry becomes an empty list instead
        // of null.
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

            "Welredor segments appended to Google Ad request: $appendedSegments"
        }
}
