package com.taltanix.main.inbox.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.taltanix.main.inbox.Utils
import com.taltanix.main.inbox.activitys.ConversationDiscussionActivity
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ChatViewModel : ViewModel() {
    val messages = MutableLiveData<List<MessagesItem>>(ArrayList())
    val error = MutableLiveData<String>()
    private var currentUserId: String = ""
    private val loading = MutableLiveData(false)

    fun loadMessages(context: Context, conversationId: String, who: String) {
        // Stored before the busy check, so a load already running parses with the latest caller's
        // id.
        currentUserId = who
        // A call made while a load runs is dropped, not queued. Call on the main thread, since
        // loading.value is set directly.
        if (loading.value == true) return

        loading.value = true

        CoroutineScope(Dispatchers.IO).launch {
            try {
                try {
                    val url =
                        Url.internalApiUrl + "inbox/" + "conversations/" + conversationId
                    val restClient = RestClient(url)
                    restClient.fetchJsonObject()
                    val response = restClient.responseBody
                    // Any other status, 2xx included, ends in the catch and leaves messages
                    // unchanged.
                    if (restClient.responseCode != 200) {
                        throw Exception("API Error: ${restClient.responseCode}")
                    }

                    withContext(Dispatchers.Main) {
                        val root = JSONObject(response)
                        Utils.hideSupersededMessages(root)

                        root.toString()

                        // Throws if the key is absent, which is caught the same way.
                        val messageArray = root.getJSONArray("messages")

                        val newList =
                            if (messageArray != null && messageArray.length() > 0)
                                Utils.parseMessages(messageArray, currentUserId)
                            else emptyList()

                        // Fetched messages come first; duplicates are dropped by message id
                        messages.value?.let {
                            // Fetched [b,c] plus held [a,b] gives [b,c,a]. distinctBy keeps the
                            // first, so fetched copies win. All null ids count as one key.
                            val combinedList = newList + it
                            val distinct = combinedList.distinctBy { it.messageUuid }
                            messages.value = distinct
                        } ?: run {
                            messages.value = newList
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        error.value = e.message ?: e.toString()
                    }
                }
            } finally {
                // Runs on the IO dispatcher, so the value has to be posted
                loading.postValue(false)
            }
        }
    }

    /**
     * The message shows at once at the end of the adapter's list, but is kept out of messages,
     * so the reload shows the server's copy in its place; SendChatTask then posts it and reloads
     * the conversation, or takes it out again when the server refuses it. The context is the
     * conversation screen that sends it.
     */
    fun sendMessage(context: Context, conversationId: String, message: MessagesItem) {
        val activity = context as ConversationDiscussionActivity
        val current = activity.chatAdapter.messages
        current.add(message)
        activity.chatAdapter.notifyItemInserted(current.size - 1)
        activity.recyclerView.smoothScrollToPosition(current.size - 1)

        val url = Url.internalApiUrl + "inbox/" + "conversations/" + conversationId + "/messages"
        ConversationDiscussionActivity.SendChatTask(activity, message, current.size - 1, url, RestClient(url)).execute()
    }
}
