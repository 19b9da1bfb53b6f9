/*
 * Handles a header click in the advertisement discussion screen: action 0 opens the inbox item's
 * advertisement link in a browser, and any other action navigates back.
 */
package com.taltanix.main.inbox.activitys

import android.view.View
import com.taltanix.util.Utility

class ConversationHeaderClickListener(private val activity: ConversationAdvertisementDiscussionActivity, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            OPEN_URL -> {
                val inboxItem = activity.inboxItem
                // Throws if the inbox item or its advertisement is null.
                val itemAdvertisement = inboxItem!!.itemAdvertisement
                Utility.openUrlInBrowser(activity, "" + itemAdvertisement!!.link)
            }

            else -> {
                activity.onBackPressed()
            }
        }
    }

    companion object {
        private const val OPEN_URL = 0
    }
}
