/*
 * Holds one advertisement as parcelable data: a subject, a localized headline and message, a link
 * and cloud key, and dates and status stored as raw strings.
 */
package com.taltanix.main.inbox.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class Advertisement(
    val id: Int,
    val advertisementUuid: String,
    val subject: Subject,
    val headline: LocalizedText,
    val message: LocalizedText,
    val cloudKey: String,
    val link: String,
    val startDate: String,
    val endDate: String,
    val createDate: String,
    val showFor: String,
    val userHasActiveAds: Boolean,
    val status: String
) : Parcelable
