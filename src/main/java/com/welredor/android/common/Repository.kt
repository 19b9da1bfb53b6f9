/*
 * Holds a file-private repository version number as a compile-time constant.
 */
package com.welredor.android.common

private const val REPOSITORY_VERSION: Int = 54
