/*
 * Handles clicks on inbox dialogs, dispatching on a mode chosen when the listener is made.
 * MODE_DELETE logs an analytics event and starts deleting the list screen's checked conversations.
 * MODE_SORT stores the picked sort label and reloads the list. Any other mode deletes the single
 * conversation open on the discussion screen behind a loading dialog the user cannot cancel. Each
 * branch casts the activity to the screen its mode assumes.
 */
package com.taltanix.main.inbox.activitys

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.taltanix.main.MyApplication
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.Utility
import com.rey.material.R

class ConversationDialogClickListener(
    private val activity: AppCompatActivity,
    private val mode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            MODE_DELETE -> {
                val bundle = Bundle().apply {
                    putString("content_location", "bottom_options")
                    putString("content_name", "delete_conversation")
                    putString("content_type", "inbox")
                }

                // The event is logged before the task starts, so the confirmed click is recorded
                // whatever the task's outcome.
                MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
                val listActivity = activity as ConversationListActivity
                val normalMessageDeleteTask =
                    ConversationListActivity.MessageDeleteTask(listActivity, listActivity.adapter.getCheckedItems())
                listActivity.progressLayout.visibility = View.VISIBLE
                normalMessageDeleteTask.execute()
                dialog.dismiss()
            }

            MODE_SORT -> {
                val listActivity = activity as ConversationListActivity
                // which is the tapped row's index, mapped to a key by the iteration order of
                // sortOptions; the list screen builds the rows from sortOptions.values, so the
                // orders line up, e.g. tapping the second row gives which = 1 and the second key.
                val selectedCriteria = listActivity.sortOptions.keys.elementAt(which)
                val selectedText = listActivity.sortOptions[selectedCriteria]
                listActivity.sortingTextView.setText(selectedText)
                // The visible label, not the key, is what gets persisted.
                Utility.saveInboxSortingOption(selectedText)
                listActivity.progressLayout.visibility = View.VISIBLE

                val progressDialog = Dialog(listActivity, R.style.Material_App)
                ConversationListActivity.GetConversationListTask(listActivity, false).execute()
            }

            else -> {
                val beanMainInboxItemList = ArrayList<BeanMainInboxItem>()
                val activity = this.activity as ConversationDiscussionActivity
                // The discussion screen must have inboxItem set; if it is null, this line throws.
                beanMainInboxItemList.add(activity.inboxItem!!)

                val messageDeleteTask =
                    ConversationDiscussionActivity.MessageDeleteTask(activity, beanMainInboxItemList)
                messageDeleteTask.progressDialog = Dialog(
                    activity,
                    R.style.Material_App
                )
                messageDeleteTask.progressDialog.setContentView(com.garvolix.taltanix.R.layout.transloading)
                messageDeleteTask.progressDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                messageDeleteTask.progressDialog.setCancelable(false)
                // The dialog is shown before execute(), and setCancelable(false) keeps back
                // presses and outside taps from closing it while the task runs.
                messageDeleteTask.progressDialog.show()
                messageDeleteTask.execute()

                dialog.dismiss()
            }
        }
    }

    companion object {
        const val MODE_DELETE: Int = 0
        const val MODE_SORT: Int = 1
    }
}
