/*
 * Blocks or unblocks the other user of the open conversation, choosing which by whether
 * Utils.blockUserList already holds that user id as a value. It POSTs an empty JSON body to the
 * block or unblock endpoint. On HTTP 200 it re-fetches the conversation to rebuild
 * activity.inboxItem with the viewer's role. On the main thread it logs an analytics event,
 * dismisses the progress dialog, shows the server's message, updates blockUserList keyed by
 * contactId and finally calls updateInboxState.
 */
package com.taltanix.main.inbox.activitys

import android.widget.Toast
import com.taltanix.main.MyApplication
import com.taltanix.main.inbox.Utils
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun ConversationDiscussionActivity.MessageBlockAndUnblockTask.blockAndUnblockUser() {
    val activity = this.activity
    activity.isSending = false

    // The lookup searches the map's values, while later updates key entries by contactId.
    val isBlocked = Utils.blockUserList.containsValue(activity.otherUserId)

    val url: String
    if (isBlocked) {
        // User is currently blocked -> unblock
        url = "${Url.internalApiUrl}inbox/unblock-user/${activity.otherUserId}"
        blockRequested = false
        extras.putString("content_name", "block_user")
    } else {
        // User is not blocked -> block
        extras.putString("content_name", "unblock_user")
        url = "${Url.internalApiUrl}inbox/block-user/${activity.otherUserId}"
        blockRequested = true
    }

    client = RestClient(url)
    payload = client.postJson(url, JSONObject())

    // The refresh runs only after a successful block or unblock call; any exception from fetching
    // or parsing is swallowed, so inboxItem stays as it was.
    if (client.responseCode == 200) {
        // Refresh the conversation data
        try {
            val convUrl = "${Url.internalApiUrl}inbox/conversations/${activity.conversationUuid}"
            val convClient = RestClient(convUrl)
            convClient.fetchJsonObject()

            if (convClient.responseCode == 200) {
                val convBody = JSONObject(convClient.responseBody)
                // The viewer is the owner when the conversation's owner uuid matches the current user
                val ownerUuidStr = convBody.optString("ownerUuid", "")
                // A missing ownerUuid becomes an empty string, which normally makes the viewer a
                // contactor.
                val viewerRole = if (Utility.getUuid() == ownerUuidStr) "owner" else "contactor"
                activity.inboxItem = Utils.parseInboxItem(viewerRole, convBody)
            }
        } catch (e: Exception) {
        }
    }

    withContext(Dispatchers.Main) {
        extras.putString("content_location", this@blockAndUnblockUser.userId)
        extras.putString("content_type", "conversations")
        MyApplication()
        MyApplication.getAnalytics().logEvent("button_clicks",extras)

        progressDialog.dismiss()

        if (client.responseCode == 200) {
            if (payload.has("message")) {
                Toast.makeText(activity, "" + payload.getString("message"), Toast.LENGTH_SHORT).show()
            }
            // blockRequested is set before the request, so the map changes only when the server
            // answered 200.
            if (blockRequested) {
                Utils.blockUserList.put(activity.contactId, activity.otherUserId)
            } else {
                Utils.blockUserList.remove(activity.contactId)
            }
        }

        // This runs on every outcome, including failed requests.
        activity.updateInboxState()
    }
}
