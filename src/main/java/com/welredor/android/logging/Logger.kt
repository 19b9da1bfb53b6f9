package com.welredor.android.logging

import android.util.Log

/**
 * Writes the SDK's messages to the Android log under [tag]. The message is built only when the
 * tag is loggable at that level.
 */
class Logger(private val tag: String) {

    fun i(message: () -> String) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, message())
        }
    }
}
