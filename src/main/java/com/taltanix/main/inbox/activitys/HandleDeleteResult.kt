/*
 * Finishes a message delete on the UI by dismissing the progress dialog, showing the server's
 * message on HTTP 200, then leaving the screen.
 */
package com.taltanix.main.inbox.activitys

import android.widget.Toast

suspend fun ConversationDiscussionActivity.MessageDeleteTask.handleDeleteResult() {
    progressDialog.dismiss()

    if (client?.responseCode == 200) {
        if (payload.has("message")) {
            Toast.makeText(activity, "" + payload.getString("message"), Toast.LENGTH_SHORT).show()
        }
    }

    activity.isSending = true
    activity.onBackPressedDispatcher.onBackPressed()
}
