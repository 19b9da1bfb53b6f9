/*
 * Toggles a conversation between passive and active by sending a PUT with the new status for each
 * conversation in messages that has at least one message. Then, on the main thread, it stores that
 * status on the activity's inbox item, logs a button-click analytics event, shows a toast on
 * success and dismisses the progress dialog. A second extension, on the list screen's task,
 * archives each non-empty item through a separate endpoint with an empty body. It then passes an
 * empty JSON object to onConversationsArchived on the main thread.
 */
package com.taltanix.main.inbox.activitys

import android.widget.Toast
import com.taltanix.main.MyApplication
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun ConversationDiscussionActivity.MessageArchiveTask.archiveConversations() {
    val unNoticedConversation = messages

    for (conversation in unNoticedConversation) {
        val messages = conversation.messages!!
        if (messages.size > 0) {
            val url = "${Url.internalApiUrl}inbox/conversations/${conversation.conversationUuid}"
            client = RestClient(url)

            val item = activity.inboxItem!!
            // The new status comes from the activity's single inbox item, not from each
            // conversation, so every request in the loop sends the same value.
            val isPassive = item.status.equals("passive", ignoreCase = true)

            if (isPassive) {
                // Currently archived, restore to active
                conversationId = "active"
                extras.putString("content_name", "archive_conversation")
            } else {
                // Currently active, archive to passive
                conversationId = "passive"
                extras.putString("content_name", "unarchive_conversation")
            }

            val payloadObj = JSONObject()
            payloadObj.put("status", conversationId)
            client.putJson(url, payloadObj)
        }
    }

    withContext(Dispatchers.Main) {
        activity.inboxItem!!.status = conversationId
        // Analytics

        extras.putString("content_location", "top_options")
        extras.putString("content_type", "conversations")
        MyApplication()
        MyApplication.getAnalytics().logEvent("button_clicks",extras)

        // client holds the request made last in the loop, so only that response code decides
        // whether a toast is shown.
        if (client.responseCode == 200) {
            val item = activity.inboxItem!!
            if (item.status.equals("passive", ignoreCase = true)) {
                Toast.makeText(activity, "Keskustelu arkistoitu ", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "Keskustelu  aktivoitu", Toast.LENGTH_SHORT).show()
            }
        }
        progressDialog.dismiss()
    }
}

internal suspend fun ConversationListActivity.MessageDeleteTask.archiveConversations() {
    for (item in items) {
        if (item.messages!!.size > 0) {
            val url = Url.internalApiUrl + "inbox/archive-conversation/" + item.conversationUuid
            val client = RestClient(url)
            client.putJson(url, JSONObject())
        }
    }

    withContext(Dispatchers.Main) {
        onConversationsArchived(JSONObject())
    }
}
