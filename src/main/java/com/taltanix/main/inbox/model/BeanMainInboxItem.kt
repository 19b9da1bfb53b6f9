/*
 * Holds one inbox row, combining conversation fields that Gson maps from server JSON by their
 * @SerializedName keys with client-side display flags such as selection, advertisement and
 * empty-view markers. Parcelize makes the row passable between Android components, and the small
 * mutators below change fields in place after creation.
 */
package com.taltanix.main.inbox.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes every constructor property to the parcel, so nested types such as MessagesItem
 * and Advertisement must be types it can parcel; as a data class, equality and hashCode also cover
 * every property, mutable ones included.
 */
@Parcelize
data class BeanMainInboxItem(
        var isInboxItemChecked: Boolean? = false,
        val inboxPic: String? = "",
        val isInboxPicRequestSent: Boolean? = false,
        @SerializedName("isOpponentUserDealer")
        var isOpponentUserDealer: Boolean? = null,
        @SerializedName("isLoggedInUserDealer")
        var isLoggedInUserDealer: Boolean? = null,
        @SerializedName("contactorId")
        var contactorId: Int? = null,
        @SerializedName("ownerUuid")
        var ownerUuid: String? = null,
        @SerializedName("unread")
        var unread: Int? = null,
        @SerializedName("subjectTitle")
        var subjectTitle: String? = null,
        @SerializedName("ownerId")
        var ownerId: Int? = null,
        @SerializedName("uri")
        var uri: String? = null,
        @SerializedName("subjectType")
        var subjectType: String? = null,
        @SerializedName("deletedByUserid")
        var deletedByUserid: String? = null,
        @SerializedName("conversationUuid")
        var conversationUuid: String? = null,
        @SerializedName("deletedByUserUuid")
        var deletedByUserUuid: String? = null,
        @SerializedName("contactorUuid")
        var contactorUuid: String? = null,
        @SerializedName("alias")
        var alias: String? = null,
        @SerializedName("opponentUserName")
        var opponentUserName: String? = null,
        @SerializedName("messages")
        var messages: List<MessagesItem?>? = null,
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("isConversationBlocked")
        var isConversationBlocked: Boolean? = null,
        @SerializedName("status")
        var status: String? = null,
        var itemAdvertisement: Advertisement? = null,
        var isAdvertisement: Boolean? = false,
        var isShowEmptyView: Boolean? = false,
        var userHaveReadMessage: Boolean = true,
        var isMakeApiCallAndCheckAdvertisemenSeen: Boolean = false,
        val isVerified: Boolean? = false,

        val adStatus: String? = "",
    var isShowBlockedIcon: Boolean? = false,
    val isOfferPending: Boolean = false
) : Parcelable {
    // Replaces any alias that came from the server with fixed placeholder text until something
    // sets alias again.
    fun markAliasLoading() {
        alias = "Loading..."
    }

    // Uses -1 rather than null, so a reset row differs from one whose id was never set.
    fun resetId() {
        id = -1
    }

    // Clears to an empty string, not null, so readers still get a non-null title.
    fun clearSubjectTitle() {
        subjectTitle = ""
    }

    // Sets zero rather than null, leaving a definite count.
    fun resetUnread() {
        unread = 0
    }
}
