/*
 * Handles a seen-messages result by closing the task's progress dialog if it is showing, without
 * reading the JSON.
 */
package com.taltanix.main.inbox.activitys

import org.json.JSONObject

private suspend fun ConversationListActivity.MessageSeenTask.onMessagesSeen(result: JSONObject) {
    if (pDialog.isShowing) {
        pDialog.dismiss()
    }
}
