/*
 * Turns media-tracker video properties and ad-tracker ad properties into nested EventProperties,
 * each wrapped under a single top-level key. Both mappers build their maps with
 * EventProperties.from over string-keyed pairs, and the video mapper also nests a subtitles object
 * inside the video object. The key names are private constants, and some of them, such as the
 * title key, are used by both mappers.
 */
package com.welredor.android.internal.mediatracker

import com.welredor.android.AdTracker
import com.welredor.android.EventProperties
import com.welredor.android.MediaTracker

/**
 * Top-level key that wraps every video field, so the video values never sit at the root of the
 * event properties.
 */
private const val VIDEO = "video"
/**
 * Used under both the video object and the ad object, so a rename changes both outputs.
 */
private const val TITLE = "title"
private const val GENRE = "genre"
private const val CONTENT_TYPE = "content_type"
private const val AGE_RATING = "age_rating"
private const val RUNTIME = "runtime"
private const val COUNTRY = "country"
private const val ORIGINAL_LANGUAGE = "original_language"
private const val AUDIO_LANGUAGE = "audio_language"
private const val SUBTITLES = "subtitles"
/**
 * These two keys live inside the nested subtitles object, not directly in the video object.
 */
private const val SUBTITLES_ENABLED = "enabled"
private const val SUBTITLES_LANGUAGE = "language"
private const val SEASON_NUMBER = "season_number"
private const val EPISODE_NUMBER = "episode_number"
private const val CONSECUTIVE_EPISODES = "consecutive_episodes"
private const val IAB_CATEGORIES = "iab_categories"

/**
 * Top-level key that wraps the ad fields, the counterpart of the video key.
 */
private const val AD = "ad"
private const val DURATION = "duration"
private const val MUTED = "muted"
private const val CAMPAIGN_ID = "campaign_id"
private const val CREATIVE_ID = "creative_id"

/**
 * Produces the shape {video: {title, genre, ..., subtitles: {enabled, language}, ...,
 * iab_categories}}.
 */
internal fun MediaTracker.VideoProperties.toEventProperties(): EventProperties =
    EventProperties.from(
        VIDEO to EventProperties.from(
            TITLE to title,
            GENRE to genre,
            CONTENT_TYPE to contentType,
            AGE_RATING to ageRating,
            RUNTIME to runtimeSec,
            COUNTRY to country,
            ORIGINAL_LANGUAGE to originalLanguage,
            AUDIO_LANGUAGE to audioLanguage,
            SUBTITLES to EventProperties.from(
                SUBTITLES_ENABLED to areSubtitlesEnabled,
                SUBTITLES_LANGUAGE to subtitlesLanguage
            ),
            SEASON_NUMBER to seasonNumber,
            EPISODE_NUMBER to episodeNumber,
            CONSECUTIVE_EPISODES to consecutiveEpisodes,
            IAB_CATEGORIES to iabCategories
        )
    )

/**
 * Produces the shape {ad: {title, duration, muted, campaign_id, creative_id}}, where duration is
 * filled from durationInSeconds.
 */
internal fun AdTracker.AdProperties.toEventProperties(): EventProperties =
    EventProperties.from(
        AD to EventProperties.from(
            TITLE to title,
            DURATION to durationInSeconds,
            MUTED to isMuted,
            CAMPAIGN_ID to campaignId,
            CREATIVE_ID to creativeId
        )
    )
