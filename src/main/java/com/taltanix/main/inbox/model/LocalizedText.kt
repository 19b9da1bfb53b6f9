/*
 * Pairs the en and fi strings in one Parcelable value.
 */
package com.taltanix.main.inbox.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocalizedText(
    val en: String,
    val fi: String
) : Parcelable
