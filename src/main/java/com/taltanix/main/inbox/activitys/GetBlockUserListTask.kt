/*
 * Loads the blocked-user map from the server on the caller's dispatcher, stores it in
 * Utils.blockUserList as numeric user id string to uuid, then switches to the main thread to use
 * it. If a pending chatId is set, that step opens the conversation instead of updating icons;
 * otherwise it flags each adapter message whose other participant is blocked, missing, or deleted
 * the conversation.
 */
package com.taltanix.main.inbox.activitys

import android.content.Intent
import com.taltanix.main.inbox.Utils
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashMap

/**
 * Fetches the block-user list from the server and applies it to the conversation list.
 * Must be called from a coroutine.
 */
internal suspend fun ConversationListActivity.loadBlockUserList() {
    try {
        val url = Url.getInternalApiUrl() + "inbox/block-user"
        val rest = RestClient(url)
        rest.fetchJsonObject()
        val responseBody = rest.response
        if (rest.responseCode == 200) {
            val obj = JSONObject(responseBody)
            val blockUserArray = obj.getJSONArray("blockUsers")
            val blockUserUuidsArray = obj.getJSONArray("blockUserUuids")
            // The map is replaced only on a 200 response that has both arrays; otherwise the
            // previous map is kept.
            Utils.blockUserList = HashMap()
            for (i in 0 until blockUserArray.length()) {
                val key = blockUserArray.getInt(i).toString() + ""
                // The two arrays are read as parallel lists, so index i of ids pairs with index i
                // of uuids.
                val value = blockUserUuidsArray.getString(i)
                Utils.blockUserList[key] = value
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Runs even when loading failed, using whatever map is current.
    withContext(Dispatchers.Main) {
        applyBlockUserList()
    }
}

private fun ConversationListActivity.applyBlockUserList() {
    if (!chatId.isNullOrEmpty()) {
        val selectedItem = itemsList.firstOrNull { "" + it.id == chatId }
        if (selectedItem != null) {
            openItem(selectedItem)
        } else if (!chatId.isNullOrEmpty()) {
            val intent = Intent(this, ConversationDiscussionActivity::class.java)
            intent.putExtra("conversationUuid", chatId)
            activityResultLauncher.launch(intent)
        }
        // Cleared so a later call updates icons instead of reopening this chat.
        chatId = ""
    } else {
        for (item in adapter.messages) {
            // The other party is the contactor when the current user owns the item, otherwise the
            // owner; a null uuid becomes the string "null" here.
            val otherUserUuid = if (Utility.getUuid() == item.ownerUuid) "" + item.contactorUuid else "" + item.ownerUuid
            if (Utils.blockUserList.containsValue(otherUserUuid) || otherUserUuid.isNullOrEmpty() || otherUserUuid == "null") {
                item.isShowBlockedIcon = true
            } else if (!item.deletedByUserUuid.isNullOrEmpty() && otherUserUuid == item.deletedByUserUuid) {
                item.isShowBlockedIcon = true
            } else {
                item.isShowBlockedIcon = false
            }
        }
        adapter.notifyDataSetChanged()
    }
}
