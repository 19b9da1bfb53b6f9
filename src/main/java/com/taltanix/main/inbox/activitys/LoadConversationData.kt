/*
 * Loads the open conversation from the inbox endpoint and, on HTTP 200, rebuilds
 * activity.inboxItem with the viewer's role. On the main thread it then either fills the chat
 * header or shows the server's error text and navigates back. Fetch and parse errors are
 * swallowed, so the outcome rests only on the client's response code.
 */
package com.taltanix.main.inbox.activitys

import android.widget.Toast
import com.taltanix.main.inbox.Utils
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun ConversationDiscussionActivity.GetConversationData.loadConversationData() {
    val activity = this.activity
    try {
        val url = "${Url.internalApiUrl}inbox/conversations/${activity.conversationUuid}"
        client = RestClient(url)
        client.fetchJsonObject()

        if (client.responseCode == 200) {
            val json = JSONObject(client.responseBody)
            // The viewer is the owner when the conversation's owner uuid matches the current user
            val ownerUuidStr = json.optString("ownerUuid", "")
            val viewerRole = if (Utility.getUuid() == ownerUuidStr) "owner" else "contactor"
            activity.inboxItem = Utils.parseInboxItem(viewerRole, json)
        }
    } catch (e: Exception) {
    }
    withContext(Dispatchers.Main) {
        progressDialog.dismiss()
        // Any non-200 code closes the screen; the toast appears only when the body parses as JSON
        // and has a non-null error field.
        if (client.responseCode != 200) {
            val errorJson = try { JSONObject(client.responseBody) } catch (e: Exception) { JSONObject() }
            if (errorJson.has("error") && errorJson["error"] != JSONObject.NULL) {
                Toast.makeText(activity, "" + errorJson.getString("error"), Toast.LENGTH_SHORT).show()
            }
            activity.onBackPressedDispatcher.onBackPressed()
        } else {
            activity.populateChatHeader()
        }
    }
}
