package com.welredor.android.internal

/**
 * Used in internal (integration/instrumentation tests) only
 */
internal fun forceEventSync(value: Int): Boolean {
    // Ignores the value and always returns false.
    return false
}
