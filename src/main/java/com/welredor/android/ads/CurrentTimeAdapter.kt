/*
 * Formats the current instant as a UTC timestamp string with milliseconds for Ad Manager
 * targeting, keeping one SimpleDateFormat per thread because that class is not thread-safe.
 */
package com.welredor.android.ads

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Gets the current time as a string
 */
object CurrentTimeAdapter {

    private val formatter: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormatter()
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun createFormatter(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            // The pattern's 'Z' is a quoted literal, so setting UTC here is what makes that suffix
            // accurate.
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
