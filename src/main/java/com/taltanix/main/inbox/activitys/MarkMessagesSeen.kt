/*
 * A private suspending extension on ConversationListActivity that does no work when called.
 */
package com.taltanix.main.inbox.activitys

private suspend fun ConversationListActivity.markMessagesSeen() {
}
