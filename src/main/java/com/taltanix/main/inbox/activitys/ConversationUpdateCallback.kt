/*
 * Receives an asynchronous result and applies it to the screen selected by the action code. For
 * action 0 the result is a list of messages. The callback finds the last position of the current
 * user's own messages before an unseen message appears in the activity's inbox item. It then
 * installs a new adapter and a bottom-anchored layout manager on the discussion's recycler view.
 * Any other action treats the result as a Boolean and shows it in a toast on the conversation list
 * screen.
 */
package com.taltanix.main.inbox.activitys

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.taltanix.main.inbox.adapter.ConversationDiscussionAdapter
import com.taltanix.main.inbox.model.MessagesItem

class ConversationUpdateCallback(private val activity: AppCompatActivity, private val action: Int) : Function1<Any?, Unit> {

    override fun invoke(result: Any?) {
        when (action) {
            0  -> {
                // This is an unchecked cast, and a null result skips all view setup, so the
                // recycler view is left unchanged.
                val discussionResult = result as List<MessagesItem>?
                if (discussionResult != null) {
                    val discussionActivity = activity as ConversationDiscussionActivity

                    val messageUuid = discussionActivity.conversationUuid
                    val userRole = discussionActivity.userRole
                    // The adapter gets its own copy of the result list.
                    val chatList = ArrayList(discussionResult)

                    // Index of the last own message before any unseen message was met, or -1
                    var mLastMessagePosition = -1
                    var unseenFound = false
                    val discussionMessages = discussionActivity.inboxItem?.messages
                    if (discussionMessages != null) {
                        // For example, with messages own seen, other seen, own seen, other unseen,
                        // own, index 2 is recorded and the scan stops at index 4.
                        for (index in discussionMessages.indices) {
                            val message = discussionMessages[index]!!
                            val seen = message.seen
                            // A null, empty or literal "null" seen value counts as unseen, and
                            // once set the flag stays true for the rest of the scan.
                            if (seen == null || seen.isEmpty() || seen.equals("null", ignoreCase = true)) {
                                unseenFound = true
                            }
                            // Every message scanned before the break must have a non-null sender.
                            val parsedMessage = message.sender!!
                            if (parsedMessage.equals(userRole, ignoreCase = true)) {
                                if (unseenFound) {
                                    break
                                }
                                mLastMessagePosition = index
                            }
                        }
                    }

                    val mAdapter = ConversationDiscussionAdapter(
                        messageUuid,
                        userRole,
                        chatList,
                        discussionActivity,
                        mLastMessagePosition
                    )
                    discussionActivity.chatAdapter = mAdapter
                    discussionActivity.recyclerView.adapter = discussionActivity.chatAdapter

                    val layoutManager = LinearLayoutManager(discussionActivity)
                    // Anchors the content to the bottom of the view, so the end of the
                    // conversation is what shows first.
                    layoutManager.stackFromEnd = true
                    discussionActivity.recyclerView.layoutManager = layoutManager
                }
            }

            else -> {
                // Throws if the result is not a Boolean, and the activity must be a
                // ConversationListActivity for the toast to be shown.
                val selectionResult = result as Boolean
                Toast.makeText(activity as ConversationListActivity, "Selection Mode: $selectionResult", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
