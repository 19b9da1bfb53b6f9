package com.welredor.android.event

/**
 * Type of page tracking to use
 */
enum class TrackerType {
    /**
     * Track pages including pageviews and transition events
     */
    PAGE,
    /**
     * Track media such as videos and audio
     */
    MEDIA,
    /**
     * Track advertisements
     */
    AD
}
