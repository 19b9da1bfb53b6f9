/*
 * Supplies the UTC millisecond timestamp that AdViewUtils sends as the ptime keyword, caching one
 * SimpleDateFormat per thread because that class is not thread-safe.
 */
package com.welredor.android.appnexus

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Gets the current time as a string
 */
internal object CurrentTimeAdapter {

    private val formatter: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormatter()
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun createFormatter(): SimpleDateFormat {
        // 'Z' is a quoted literal rather than a zone field, so the UTC zone below is required for
        // it to be true.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    private val formatterInstance: SimpleDateFormat
        get() = formatter.get() ?: run {
            createFormatter().also {
                formatter.set(it)
            }
        }

    fun currentTimeAsString(): String {
        return formatterInstance.format(Date())
    }
}
