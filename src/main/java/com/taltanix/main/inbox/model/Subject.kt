/*
 * Pairs a numeric id with en and fi strings as a Parcelable value.
 */
package com.taltanix.main.inbox.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Subject(
    val id: Int,
    val en: String,
    val fi: String
) : Parcelable
