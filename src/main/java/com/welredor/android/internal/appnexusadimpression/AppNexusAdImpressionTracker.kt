/*
 * Builds and sends an AppNexusAdImpression server-side event from ad and slot details. Numeric IDs
 * that arrive as strings are parsed first, and a parse failure is reported with the field left
 * null. Everything is then nested into ad and slot property maps and tracked with the current
 * client context and view ID.
 */
package com.welredor.android.internal.appnexusadimpression

import com.welredor.android.ContextualEventTracker
import com.welredor.android.EventProperties
import com.welredor.android.EventType
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.errorreporting.ErrorReporter

internal class AppNexusAdImpressionTracker(
    private val contextualEventTracker: ContextualEventTracker,
    private val clientContextProvider: ClientContextProvider,
    private val errorReporter: ErrorReporter
) {
    @Suppress("ComplexMethod", "LongMethod", "ThrowsCount")
    internal fun trackAppNexusAdImpression(
        auctionId: String?,
        buyerMemberId: Int?,
        creativeIdString: String?,
        source: String?,
        type: String?,
        height: Int?,
        tagIdString: String?,
        targeting: List<Pair<String, String>>
    ) {
        // We don't want creative ID or tag ID to fail the entire call, so we convert those separately
        val creativeId: Int? = creativeIdString?.let {
            // A null string skips parsing with no report. For example, "123" becomes 123, while
            // "12a" throws and is reported.
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                errorReporter.report(
                    "AppNexusAdImpression creative ID string to Int conversion failed",
                    e
                )

                // Returning null keeps the event going with a null creative_id instead of
                // rethrowing.
                null
            }
        }

        val tagId: Int? = tagIdString?.let {
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                errorReporter.report(
                    "AppNexusAdImpression tag ID string to Int conversion failed",
                    e
                )

                null
            }
        }

        // Targeting pairs become a list of key/value objects, so ("pos", "top") turns into key
        // pos, value top.
        val properties = EventProperties.from(
            "ad" to EventProperties.from(
                "auction_id" to auctionId,
                "buyer_member_id" to buyerMemberId,
                "creative_id" to creativeId,
                "source" to source,
                "type" to type
            ),
            "slot" to EventProperties.from(
                "height" to height,
                "tag_id" to tagId,
                "targeting" to targeting.map { (k, v) ->
                    EventProperties.from("key" to k, "value" to v)
                }
            )
        )

        // Session and view are read from the client context provider on each call, not once when
        // the tracker is built.
        contextualEventTracker.track(
            event = "AppNexusAdImpression",
            properties = properties,
            session = clientContextProvider.clientInfo(),
            view = clientContextProvider.viewId(),
            type = EventType.SERVER_SIDE
        )
    }
}
