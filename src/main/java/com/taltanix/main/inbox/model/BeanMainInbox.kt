/*
 * Wraps the inbox list found under the JSON key BeanMainInbox. Both the list and its items may be
 * null.
 */
package com.taltanix.main.inbox.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class BeanMainInbox(@SerializedName("BeanMainInbox") var beanMainInbox: List<BeanMainInboxItem?>? = null): Parcelable
