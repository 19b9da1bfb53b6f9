/*
 * Wraps a single AdManagerAdRequest.Builder so callers configure a request through chainable
 * forwarding methods, and Welredor targeting (segments, time, user, workspace, and optional view
 * and session ids) is added only when build runs. Each setter passes its argument on unchanged and
 * returns this wrapper rather than the inner builder, so chains stay on the wrapper. Because one
 * inner builder lives as long as the wrapper, every value added accumulates, including targeting
 * from earlier build calls.
 */
package com.welredor.android.ads

import android.os.Bundle
import androidx.annotation.Keep
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import com.google.android.gms.ads.mediation.customevent.CustomEvent
import com.welredor.android.WelredorSdk

/**
 * See [AdManagerAdRequest.Builder] - normal builder methods are here and routed through to a
 * real instance of the builder. The [build] method will add Welredor targeting values.
 *
 * @param welredor A [WelredorSdk] instance
 */
@Keep
class WelredorAdManagerAdRequestBuilder(
    private val welredor: WelredorSdk
) {
    /**
     * Created once per wrapper and never exposed; it holds all request state, so values persist
     * across build calls.
     */
    private val builder: AdManagerAdRequest.Builder = AdManagerAdRequest.Builder()

    fun addCustomTargeting(
        key: String,
        value: String
    ): WelredorAdManagerAdRequestBuilder {
        builder.addCustomTargeting(key, value)
        return this
    }

    /**
     * Sends the whole list as a multi-value entry under one key.
     */
    fun addCustomTargeting(
        key: String,
        values: List<String>
    ): WelredorAdManagerAdRequestBuilder {
        builder.addCustomTargeting(key, values)
        return this
    }

    fun addCategoryExclusion(categoryExclusion: String): WelredorAdManagerAdRequestBuilder {
        builder.addCategoryExclusion(categoryExclusion)
        return this
    }

    /**
     * Forwards to the builder's deprecated custom-event extras method.
     */
    @Deprecated("Deprecated")
    fun addCustomEventExtrasBundle(
        adapterClass: Class<out CustomEvent>,
        customEventExtras: Bundle
    ): WelredorAdManagerAdRequestBuilder {
        builder.addCustomEventExtrasBundle(adapterClass, customEventExtras)

        return this
    }

    fun addKeyword(
        keyword: String
    ): WelredorAdManagerAdRequestBuilder {
        builder.addKeyword(keyword)
        return this
    }

    fun addNetworkExtrasBundle(
        adapterClass: Class<out MediationExtrasReceiver>,
        networkExtras: Bundle
    ): WelredorAdManagerAdRequestBuilder {
        builder.addNetworkExtrasBundle(adapterClass, networkExtras)
        return this
    }

    /**
     * Welredor targeting is added here, at build time, so segments and time reflect this call.
     * Calling build again adds the targeting again to the same underlying builder.
     */
    fun build(): AdManagerAdRequest {
        return builder.buildWithWelredorTargeting(welredor)
    }

    fun setContentUrl(
        contentUrl: String
    ): WelredorAdManagerAdRequestBuilder {
        builder.setContentUrl(contentUrl)
        return this
    }

    /**
     * The timeout is in milliseconds and is forwarded without any range check here.
     */
    fun setHttpTimeoutMillis(
        timeoutMillis: Int
    ): WelredorAdManagerAdRequestBuilder {
        builder.setHttpTimeoutMillis(timeoutMillis)
        return this
    }

    /**
     * The list is handed to the builder as given; no copy is made here.
     */
    fun setNeighboringContentUrls(
        neighboringContentUrls: List<String>
    ): WelredorAdManagerAdRequestBuilder {
        builder.setNeighboringContentUrls(neighboringContentUrls)
        return this
    }

    fun setPublisherProvidedId(
        publisherProviderId: String
    ): WelredorAdManagerAdRequestBuilder {
        builder.setPublisherProvidedId(publisherProviderId)
        return this
    }

    fun setRequestAgent(
        requestAgent: String
    ): WelredorAdManagerAdRequestBuilder {
        builder.setRequestAgent(requestAgent)
        return this
    }
}
