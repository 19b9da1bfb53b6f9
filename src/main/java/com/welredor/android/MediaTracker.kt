package com.welredor.android

import android.net.Uri
import com.welredor.android.common.WelredorParams

/**
 * Interface for tracking video streaming events with the Welredor SDK
 */
interface MediaTracker : EventTracker {
    /**
     * Video properties to set up the MediaTracker.
     */
    class VideoProperties @JvmOverloads constructor(
        /**
         * The display name of the video
         */
        val title: String? = null,
        /**
         * The genres associated with the video
         */
        @ExperimentalAPI
        val genre: List<String>? = null,

        /**
         * The content types associated with the video
         */
        val contentType: List<String>? = null,

        /**
         * The publisher's country of origin
         */
        @ExperimentalAPI
        val country: String? = null,

        /**
         * The video runtime in seconds, must not be negative
         */
        val runtimeSec: Int? = null,

        /**
         * A string representing the video age rating
         */
        @ExperimentalAPI
        val ageRating: String? = null,

        /**
         * The original language of the content
         */
        @ExperimentalAPI
        val originalLanguage: String? = null,

        /**
         * The audio language
         */
        val audioLanguage: String? = null,

        /**
         * Whether subtitles are enabled while viewing
         */
        val areSubtitlesEnabled: Boolean? = null,

        /**
         * The subtitle / captioning language
         */
        val subtitlesLanguage: String? = null,

        /**
         * The season number
         */
        val seasonNumber: Int? = null,

        /**
         * The episode number
         */
        val episodeNumber: Int? = null,

        /**
         * The count of consecutive episodes completed by the user
         */
        val consecutiveEpisodes: Int? = null,

        /**
         * Content categories, as a list of strings
         */
        @ExperimentalAPI
        val iabCategories: List<String>? = null
    ) : WelredorParams {
        /**
         * A null runtime passes because it is checked as 0, and zero is allowed. Only a negative
         * value throws IllegalArgumentException, so no instance ever holds one.
         */
        init {
            require((runtimeSec ?: 0) >= 0) { "runtimeSec should not be negative" }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // This rejects null and any other class. VideoProperties is final, so this matches an
            // exact type check.
            if (javaClass != other?.javaClass) return false

            // This cast cannot fail, because the class check above has already passed.
            other as VideoProperties

            if (title != other.title) return false
            // List fields compare element by element and in order, so the same genres in a
            // different order are not equal.
            if (genre != other.genre) return false
            if (contentType != other.contentType) return false
            if (country != other.country) return false
            if (runtimeSec != other.runtimeSec) return false
            if (ageRating != other.ageRating) return false
            if (originalLanguage != other.originalLanguage) return false
            if (audioLanguage != other.audioLanguage) return false
            if (areSubtitlesEnabled != other.areSubtitlesEnabled) return false
            if (subtitlesLanguage != other.subtitlesLanguage) return false
            if (seasonNumber != other.seasonNumber) return false
            if (episodeNumber != other.episodeNumber) return false
            if (consecutiveEpisodes != other.consecutiveEpisodes) return false
            if (iabCategories != other.iabCategories) return false

            return true
        }

        /**
         * This must agree with equals: every field compared there contributes here, and null
         * contributes 0. Int arithmetic wraps on overflow, which is harmless for a hash.
         */
        override fun hashCode(): Int {
            var result = title?.hashCode() ?: 0
            result = 31 * result + (genre?.hashCode() ?: 0)
            result = 31 * result + (contentType?.hashCode() ?: 0)
            result = 31 * result + (country?.hashCode() ?: 0)
            // Int fields are added as their own value. A null runtime and a runtime of 0 hash the
            // same, but equals still tells them apart.
            result = 31 * result + (runtimeSec ?: 0)
            result = 31 * result + (ageRating?.hashCode() ?: 0)
            result = 31 * result + (originalLanguage?.hashCode() ?: 0)
            result = 31 * result + (audioLanguage?.hashCode() ?: 0)
            result = 31 * result + (areSubtitlesEnabled?.hashCode() ?: 0)
            result = 31 * result + (subtitlesLanguage?.hashCode() ?: 0)
            result = 31 * result + (seasonNumber ?: 0)
            result = 31 * result + (episodeNumber ?: 0)
            result = 31 * result + (consecutiveEpisodes ?: 0)
            result = 31 * result + (iabCategories?.hashCode() ?: 0)
            return result
        }

        /**
         * trimMargin strips everything up to each '|' and drops the final blank line, so each
         * field prints on its own line. The runtime is labelled "runtime", not "runtimeSec".
         */
        override fun toString(): String = """VideoProperties(
                |title=$title,
                |genre=$genre,
                |contentType=$contentType,
                |country=$country,
                |runtime=$runtimeSec,
                |ageRating=$ageRating,
                |originalLanguage=$originalLanguage,
                |audioLanguage=$audioLanguage,
                |areSubtitlesEnabled=$areSubtitlesEnabled,
                |subtitlesLanguage=$subtitlesLanguage,
                |seasonNumber=$seasonNumber,
                |episodeNumber=$episodeNumber,
                |consecutiveEpisodes=$consecutiveEpisodes,
                |iabCategories=$iabCategories)
                """.trimMargin()

        /**
         * Every field starts as null, matching the constructor defaults, so an unused setter
         * leaves that property unset.
         */
        class Builder {
            private var title: String? = null
            private var genre: List<String>? = null
            private var contentType: List<String>? = null
            private var country: String? = null
            private var runtimeSec: Int? = null
            private var ageRating: String? = null
            private var originalLanguage: String? = null
            private var audioLanguage: String? = null
            private var areSubtitlesEnabled: Boolean? = null
            private var subtitlesLanguage: String? = null
            private var seasonNumber: Int? = null
            private var episodeNumber: Int? = null
            private var consecutiveEpisodes: Int? = null
            private var iabCategories: List<String>? = null

            fun setTitle(title: String?) = apply { this.title = title }
            fun setGenre(genre: List<String>?) = apply { this.genre = genre }
            fun setContentType(contentType: List<String>?) = apply { this.contentType = contentType }
            fun setCountry(country: String?) = apply { this.country = country }
            fun setRuntimeSec(runtimeSec: Int?) = apply {
                // Checked here as well, so a negative value fails at this setter call rather than
                // later in build(). The constructor still checks the value again when build()
                // runs.
                require((runtimeSec ?: 0) >= 0) { "runtimeSec should not be negative" }
                this.runtimeSec = runtimeSec
            }
            fun setAgeRating(ageRating: String?) = apply { this.ageRating = ageRating }
            fun setOriginalLanguage(originalLanguage: String?) = apply { this.originalLanguage = originalLanguage }
            fun setAudioLanguage(audioLanguage: String?) = apply { this.audioLanguage = audioLanguage }
            fun setAreSubtitlesEnabled(areSubtitlesEnabled: Boolean?) =
                apply { this.areSubtitlesEnabled = areSubtitlesEnabled }
            fun setSubtitlesLanguage(subtitlesLanguage: String?) = apply { this.subtitlesLanguage = subtitlesLanguage }
            fun setSeasonNumber(seasonNumber: Int?) = apply { this.seasonNumber = seasonNumber }
            fun setEpisodeNumber(episodeNumber: Int?) = apply { this.episodeNumber = episodeNumber }
            // Unlike runtimeSec, this value is stored without any range check.
            fun setConsecutiveEpisodes(consecutiveEpisodes: Int?) =
                apply {
                    this.consecutiveEpisodes = consecutiveEpisodes
                }

            fun setIabCategories(iabCategories: List<String>?) = apply { this.iabCategories = iabCategories }
            // Arguments are passed by position in constructor order. Many fields share the type
            // String? or List<String>?, so swapping two of them would still compile but store
            // values in the wrong fields.
            fun build(): VideoProperties = VideoProperties(
                title,
                genre,
                contentType,
                country,
                runtimeSec,
                ageRating,
                originalLanguage,
                audioLanguage,
                areSubtitlesEnabled,
                subtitlesLanguage,
                seasonNumber,
                episodeNumber,
                consecutiveEpisodes,
                iabCategories
            )
        }
    }

    /**
     * Page properties to be sent with page track
     */
    class PageProperties @JvmOverloads constructor(
        /**
         * The display name of the page
         */
        val title: String? = null,
        /**
         * The url of the page being viewed
         */
        val url: Uri? = null,
        /**
         * The referrer url to the page being viewed
         */
        val referrer: Uri? = null
    ) :
        WelredorParams {

        /**
         * Value equality over title, url and referrer, with nulls equal only to nulls.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as PageProperties

            if (title != other.title) return false
            if (url != other.url) return false
            if (referrer != other.referrer) return false

            return true
        }

        /**
         * For example, with only title "a" set: 97, then 31*97+0 = 3007, then 31*3007+0 = 93217.
         */
        override fun hashCode(): Int {
            var result = title?.hashCode() ?: 0
            result = 31 * result + (url?.hashCode() ?: 0)
            result = 31 * result + (referrer?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "PageProperties(title=$title, url=$url, referrer=$referrer)"

        class Builder {
            private var title: String? = null
            private var url: Uri? = null
            private var referrer: Uri? = null

            fun setTitle(title: String?) = apply { this.title = title }
            fun setUrl(url: Uri?) = apply { this.url = url }
            fun setReferrer(referrer: Uri?) = apply { this.referrer = referrer }
            fun build(): PageProperties = PageProperties(title, url, referrer)
        }
    }

    /**
     * Track an event together with the media properties.
     *
     * @param event Name of event
     */
    fun trackWithMediaProperties(event: String)

    /**
     * Track an event together with the media properties.
     *
     * @param event Name of event
     * @param properties properties to track with this event
     */
    fun trackWithMediaProperties(event: String, properties: EventProperties?)

    /**
     * Track playback is paused.
     */
    fun pause()

    /**
     * Track playback is stopped.
     */
    fun stop()

    /**
     * Track playback being triggered.
     */
    fun play(position: Long? = null)

    /**
     * Sets the duration of the media being tracked.
     */
    fun setDuration(duration: Long)

    /**
     * Start tracking on an ad with the specified position. The returned [AdTracker] can be used to track ad-level
     * events.
     */
    fun trackAdView(position: Long, properties: AdTracker.AdProperties?): AdTracker

    /**
     * The value is 0, so media that is truly zero-length cannot be told apart from media whose
     * duration is unknown.
     */
    companion object {
        /**
         * Duration to use when the duration of the media is not known
         */
        const val UNKNOWN_DURATION = 0L
    }
}
