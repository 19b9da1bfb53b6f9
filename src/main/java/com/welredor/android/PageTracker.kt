package com.welredor.android

import android.os.SystemClock

/**
 * One page view, opened by [WelredorSdk.trackPage]. It counts the time the page is in front;
 * [close] records the page exit with that time.
 */
class PageTracker internal constructor(
    private val sdk: WelredorSdk,
    val properties: EventProperties?,
    val title: String?,
    val url: String?,
) {
    private var activeMillis = 0L
    private var resumedAt = SystemClock.elapsedRealtime()
    private var closed = false

    fun pause() {
        if (!closed && resumedAt >= 0) {
            activeMillis += SystemClock.elapsedRealtime() - resumedAt
            resumedAt = -1
        }
    }

    fun resume() {
        if (!closed && resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime()
        }
    }

    fun close() {
        if (closed) {
            return
        }
        pause()
        closed = true
        sdk.record(
            "page_exit",
            mapOf("title" to title, "url" to url, "activeTimeMillis" to activeMillis),
        )
    }
}
