package com.welredor.android

import androidx.annotation.Keep
import com.welredor.android.common.WelredorParams

/**
 * An ad tracker, which records events associated with playing adverts.
 *
 * Playing an ad is modelled as a view.
 *
 * Listening to [play], [pause] and [completion] calls of a media player can be attached to an instance of this to
 * track an ad's entry exit and percentage viewed. The percentage viewed is relative to the duration of the ad.
 */
interface AdTracker : EventTracker {

    /**
     * Indicates that play has resumed
     *
     * @param position The position in the media, if provided
     */
    fun play(position: Long? = null)

    /**
     * Indicates that the ad has been paused
     */
    fun pause()

    /**
     * Indicates that the ad has been completed
     */
    fun completion()

    /**
     * Indicates that the ad has been clicked
     */
    fun clicked()

    /**
     * Tracks an event with the given [eventName] with properties from the [AdProperties] this ad tracker was created
     * with
     *
     * @param eventName The event name
     */
    fun trackWithAdProperties(eventName: String)

    /**
     * Tracks an event with the given [eventName] with ad properties from [AdProperties] and [customProperties]
     *
     * @param eventName The event name
     * @param customProperties Custom properties to include with this event
     */
    fun trackWithAdProperties(
        eventName: String,
        customProperties: EventProperties
    )

    /**
     * Parameters about an ad to be tracked
     *
     * @property title the ad title, if any
     * @property durationInSeconds the duration of the ad in seconds. Must be zero or above.
     * @property isMuted indicates whether the ad is muted or not
     * @property campaignId the campaign ID, if any
     * @property creativeId the creative ID, if any
     */
    data class AdProperties @JvmOverloads constructor(
        val title: String? = null,
        val durationInSeconds: Int? = null,
        val isMuted: Boolean? = null,
        val campaignId: String? = null,
        val creativeId: String? = null
    ) : WelredorParams {

        // A null duration counts as zero and passes; a negative one throws
        // IllegalArgumentException on construction, including through copy().
        init {
            require((durationInSeconds ?: 0) >= 0) { "Duration should not be negative" }
        }

        // Keeps the builder from being removed or renamed when the app's code is shrunk.
        @Keep
        class Builder {
            private var title: String? = null
            private var durationInSeconds: Int? = null
            private var isMuted: Boolean? = null
            private var campaignId: String? = null
            private var creativeId: String? = null

            fun setTitle(title: String?) = apply { this.title = title }
            fun setDurationInSeconds(durationInSeconds: Int?) =
                apply { assignDurationInSeconds(durationInSeconds) }

            /**
             * Checks the duration as it is set, so a negative value fails at the setter rather
             * than at build(). Null clears a value set earlier.
             */
            private fun assignDurationInSeconds(durationInSeconds: Int?) {
                require((durationInSeconds ?: 0) >= 0) { "Duration should not be negative" }
                this.durationInSeconds = durationInSeconds
            }

            fun setIsMuted(isMuted: Boolean?) = apply { this.isMuted = isMuted }
            fun setCampaignId(campaignId: String?) = apply { this.campaignId = campaignId }
            fun setCreativeId(creativeId: String?) = apply { this.creativeId = creativeId }
            /**
             * The constructor check runs again here. With no setters called, all five properties
             * are null.
             */
            fun build() =
                AdProperties(
                    title = title,
                    durationInSeconds = durationInSeconds,
                    isMuted = isMuted,
                    campaignId = campaignId,
                    creativeId = creativeId
                )
        }
    }

    companion object {
        /**
         * AdTrackerImpl clamps negative durations to zero and never reports percentage viewed for
         * a zero duration.
         */
        const val UNKNOWN_DURATION = 0L
    }
}
