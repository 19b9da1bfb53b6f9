/*
 * Constants for the error reporter: the script header pattern, the script read timeout, and the
 * message and header length caps.
 */
package com.welredor.android.internal.errorreporting

import kotlin.text.RegexOption

internal val SCRIPT_HEADER_REGEX = "/\\*\\! (.*?) \\*/.*".toRegex(RegexOption.DOT_MATCHES_ALL)
internal const val SCRIPT_TIMEOUT_MS = 5000L
internal const val MAX_SIZE = 10_240
internal const val MAX_EXTRACTED_HEADER_SIZE = 100
