package com.welredor.android

import android.content.Context
import android.net.Uri
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction
import java.util.UUID

/**
 * The SDK's entry point, made once by the application. It keeps a persistent user id, queues
 * page views and ad events for publishing, counts public API calls and holds the current
 * activations by reaction (for example "appnexus_adserver"), which stay empty until a
 * configuration provides some.
 */
class WelredorSdk(context: Context) {

    /** One recorded event, in the order it happened. */
    class RecordedEvent(val name: String, val time: Long, val properties: Map<String, Any?>)

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val logger = Logger(LOG_TAG)
    private val userId: String = preferences.getString(KEY_USER_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_USER_ID, it).apply() }
    private val activations: MutableMap<String, List<String>> = HashMap()
    private val apiCallCounts: MutableMap<ApiFunction, Int> = HashMap()
    private val recordedEvents: MutableList<RecordedEvent> = ArrayList()

    fun logger(): Logger = logger

    fun currentUserId(): String = userId

    @Synchronized
    fun getCurrentActivations(): Map<String, List<String>> = HashMap(activations)

    /**
     * Records a page view and returns its tracker; the caller pauses, resumes and closes it with
     * the screen.
     */
    fun trackPage(properties: EventProperties?, title: String?, url: Uri?, referrer: Uri?): PageTracker {
        record(
            "page_view",
            mapOf("title" to title, "url" to url?.toString(), "referrer" to referrer?.toString(), "properties" to properties),
        )
        return PageTracker(this, properties, title, url?.toString())
    }

    fun recordAppNexusTargeting(segments: List<String>) {
        record("appnexus_targeting", mapOf("segments" to segments))
    }

    fun recordAppNexusAdImpression(
        auctionId: String?,
        buyerMemberId: Int,
        creativeId: String?,
        contentSource: String?,
        dimensions: String?,
        displayedHeight: Int,
        placementId: String?,
        customTargeting: List<Pair<String?, String?>>,
    ) {
        record(
            "appnexus_ad_impression",
            mapOf(
                "auctionId" to auctionId,
                "buyerMemberId" to buyerMemberId,
                "creativeId" to creativeId,
                "contentSource" to contentSource,
                "dimensions" to dimensions,
                "displayedHeight" to displayedHeight,
                "placementId" to placementId,
                "customTargeting" to customTargeting,
            ),
        )
    }

    /** Counts a call of [function] and runs [block]. */
    fun <T> trackApiCall(function: ApiFunction, block: () -> T): T {
        synchronized(this) {
            apiCallCounts[function] = (apiCallCounts[function] ?: 0) + 1
        }
        return block()
    }

    @Synchronized
    internal fun record(name: String, properties: Map<String, Any?>) {
        recordedEvents.add(RecordedEvent(name, System.currentTimeMillis(), properties))
    }

    private companion object {
        const val PREFERENCES = "welredor"
        const val KEY_USER_ID = "user_id"
        const val LOG_TAG = "Welredor"
    }
}
