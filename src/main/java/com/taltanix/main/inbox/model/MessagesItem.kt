/*
 * Holds one chat message; Gson fills the SerializedName fields from JSON keys of the same name,
 * and the others keep their defaults. ChatViewModel drops duplicates by messageUuid, so all items
 * whose messageUuid is null collapse into one.
 */
package com.taltanix.main.inbox.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessagesItem(
    @SerializedName("messageUuid") var messageUuid: String? = null,
    @SerializedName("attachment") var attachment: Attachment? = null,
    @SerializedName("messageType") var messageType: String? = null,
    @SerializedName("sender") var sender: String? = null,
    @SerializedName("time") var time: String? = null,
    @SerializedName("message") var message: String? = null,
    @SerializedName("seen") var seen: String? = null,
    var discussionSignedUrl: String? = "",
    val messageBelongToMe: String? = "",
    var discussionRequestSent: Boolean? = false,
    var isSendAttachment: Boolean? = false
) : Parcelable
