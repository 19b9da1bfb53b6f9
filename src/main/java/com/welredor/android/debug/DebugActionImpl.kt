/*
 * Declares a file-private constant of 500 named as a debug action cache size.
 */
package com.welredor.android.debug

private const val DEBUG_ACTION_CACHE_SIZE = 500
