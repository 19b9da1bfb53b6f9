/*
 * Handles back presses for the conversation screen. An open add menu is closed first, and the
 * screen stays open. Otherwise, when a conversation is loaded, its current messages and a reset
 * unread count go back to the caller as RESULT_OK, a seen request is started, and the screen
 * finishes.
 */
package com.taltanix.main.inbox.activitys

import android.app.Activity
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import com.taltanix.main.inbox.activitys.ConversationDiscussionActivity.MessageSeenTask

class ConversationBackPressedCallback(
    private val activity: ConversationDiscussionActivity
) : OnBackPressedCallback(true) { // The constructor parameter 'true' means it's enabled by default

    override fun handleOnBackPressed() {
        if (activity.isFabMenuOpen) {
            activity.toggleFabMenu()
        } else {
            if (activity.inboxItem != null) {
                // Copies the adapter's list so the caller gets messages sent or loaded on this
                // screen.
                activity.inboxItem?.messages = activity.chatAdapter.messages
                activity.inboxItem?.resetUnread()
                val intent = Intent()
                intent.putExtra("inbox_item", activity.inboxItem)
                intent.putExtra("isModifcation", activity.isSending)
                MessageSeenTask(activity).execute()
                activity.setResult(Activity.RESULT_OK, intent)
            }
            activity.finish()
        }
    }
}
