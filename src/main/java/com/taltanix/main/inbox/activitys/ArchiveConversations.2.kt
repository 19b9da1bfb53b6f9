package com.taltanix.main.inbox.activitys

import com.taltanix.util.RestClient
import com.taltanix.util.Url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Conversations with an empty message list are skipped, and a null message list throws.
 */
private suspend fun ConversationListActivity.MessageDeleteTask.archiveConversations() {
    for (item in items) {
        if (item.messages!!.size > 0) {
            val url = Url.internalApiUrl + "inbox/archive-conversation/" + item.conversationUuid
            val passU = RestClient(url)
            passU.putJson(url, JSONObject())
        }
    }

    // Runs once on the main thread after every request, passing an empty result object.
    withContext(Dispatchers.Main) {
        onConversationsArchived(JSONObject())
    }
}
