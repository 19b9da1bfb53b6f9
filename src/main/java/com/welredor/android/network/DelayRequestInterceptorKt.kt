/*
 * Declares a file-private constant of 1000, named as a configuration timeout in milliseconds.
 */
@file:JvmName("DelayRequestInterceptorKt")

package com.welredor.android.network

private const val CONFIG_TIMEOUT_MS = 1000L
