/*
 * Turns a conversation-list JSON array into the activity's item list. It parses the array, filters
 * by ownership according to the saved inbox option, records the count, handles the empty case,
 * sorts, and places conversationItems ahead of the conversations before refreshing the adapter.
 * Both entry points first clear isLoading, hide the progress layout and remove the loading footer,
 * so the loading indicator ends on success and on failure.
 */
package com.taltanix.main.inbox.activitys

import android.view.View
import androidx.cardview.widget.CardView
import com.garvolix.taltanix.R
import com.taltanix.main.inbox.Utils
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.Utility
import org.json.JSONArray
import org.json.JSONException

/**
 * Displays the fetched conversation list.
 * Applies buyer/seller filtering, empty state handling and sorting, and puts the advert items first.
 */
internal fun ConversationListActivity.showConversationList(conversationListJson: String) {
    isLoading = false
    progressLayout.visibility = View.GONE
    adapter.removeLoadingFooter()
    // A JSONException from parsing leaves itemsList unchanged.
    try {
        var successMessagesList = Utils.parseInboxItems(this, JSONArray(conversationListJson))

        successMessagesList.size

        // This option keeps only conversations owned by someone else; the next keeps only those
        // the current user owns; any other value keeps all.
        if (Utility.getInboxSortingOption() == "Keskustelut ostajana") {
            val filteredList = ArrayList<BeanMainInboxItem>()
            for (item in successMessagesList) {
                if (item.ownerUuid!! != Utility.getUuid()) {
                    filteredList.add(item)
                }
            }
            successMessagesList = filteredList
        } else if (Utility.getInboxSortingOption() == "Keskustelut myyjänä") {
            val filteredList = ArrayList<BeanMainInboxItem>()
            for (item in successMessagesList) {
                if (item.ownerUuid!! == Utility.getUuid()) {
                    filteredList.add(item)
                }
            }
            successMessagesList = filteredList
        }

        // Counted after filtering and before the empty placeholder is added, so an empty result
        // gives 0.
        conversationCount = successMessagesList.size

        if (successMessagesList.isEmpty()) {
            // The top section is hidden only under the "Kaikki" option.
            findViewById<CardView>(R.id.rlInboxTopSection).visibility =
                if (Utility.getInboxSortingOption() == "Kaikki") View.GONE else View.VISIBLE
            // A placeholder item flagged isShowEmptyView stands in for an empty list and also
            // passes through the sort and merge below.
            val emptyItem = BeanMainInboxItem()
            emptyItem.isShowEmptyView = true
            successMessagesList.add(emptyItem)
            itemsList.clear()
            itemsList.addAll(successMessagesList)
            adapter.notifyDataSetChanged()
        } else {
            findViewById<CardView>(R.id.rlInboxTopSection).visibility = View.VISIBLE
        }

        successMessagesList = ArrayList(sortConversationsByLatestMessage(successMessagesList))

        // conversationItems always come before the sorted conversations.
        val finalList = mutableListOf<BeanMainInboxItem>().apply {
            addAll(conversationItems)
            addAll(successMessagesList)
        }

        itemsList.clear()
        itemsList.addAll(finalList)
        adapter.notifyDataSetChanged()
    } catch (e: JSONException) {
        e.message
    }
}

internal fun ConversationListActivity.showConversationListError(exception: Exception) {
    isLoading = false
    progressLayout.visibility = View.GONE
    adapter.removeLoadingFooter()
    exception.message
}
