/*
 * Declares a file-private constant holding the text of an empty JSON object.
 */
@file:JvmName("StateSynchroniserKt")

package com.welredor.android.state

private const val EMPTY_STATE_STRING = "{}"
