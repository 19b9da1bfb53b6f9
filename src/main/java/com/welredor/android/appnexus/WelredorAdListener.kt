/*
 * Wraps an optional app-supplied AppNexus AdListener and forwards every callback to it unchanged,
 * while impressions are also reported to Welredor before being forwarded. A null listener means
 * callbacks are dropped after any recording.
 */
package com.welredor.android.appnexus

import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.welredor.android.WelredorSdk
import com.welredor.android.metrics.ApiFunction

internal class WelredorAdListener(
    private val listener: AdListener?,
    private val welredor: WelredorSdk
) : AdListener {
    override fun onAdClicked(view: AdView?) {
        listener?.onAdClicked(view)
    }

    override fun onAdLoaded(view: AdView?) {
        listener?.onAdLoaded(view)
    }

    override fun onAdClicked(view: AdView?, url: String?) {
        listener?.onAdClicked(view, url)
    }

    override fun onAdLoaded(id: NativeAdResponse?) {
        listener?.onAdLoaded(id)
    }

    override fun onAdCollapsed(view: AdView?) {
        listener?.onAdCollapsed(view)
    }

    override fun onAdExpanded(view: AdView?) {
        listener?.onAdExpanded(view)
    }

    /**
     * Recording happens only when both the view and its response info are non-null; the wrapped
     * listener is still called afterwards in every case.
     */
    override fun onAdImpression(adView: AdView?) {
        if (adView != null) {
            adView.adResponseInfo?.let { info ->
                adView.adResponseInfo.adType
                // Dimensions take the ad type's enum name, and customTargeting turns the view's
                // keyword pairs, including any welredor, ptime and puid entries added earlier,
                // into Kotlin pairs.
                welredor.trackApiCall(ApiFunction.RECORD_APPNEXUS_AD_IMPRESSION) {
                    welredor.recordAppNexusAdImpression(
                        auctionId = info.auctionId,
                        buyerMemberId = info.buyMemberId,
                        creativeId = info.creativeId,
                        contentSource = info.contentSource,
                        dimensions = info.adType.name,
                        displayedHeight = adView.creativeHeight,
                        placementId = info.tagId,
                        customTargeting =
                            adView.customKeywords
                                .map { it.first to it.second }
                    )
                }
            }
        }
        listener?.onAdImpression(adView)
    }

    override fun onAdRequestFailed(view: AdView?, code: ResultCode?) {
        listener?.onAdRequestFailed(view, code)
    }

    override fun onLazyAdLoaded(view: AdView?) {
        listener?.onLazyAdLoaded(view)
    }
}
