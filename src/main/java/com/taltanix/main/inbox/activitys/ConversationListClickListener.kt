/*
 * Routes clicks on the conversation list screen by a mode set at construction. Mode 0 serves the
 * bottom action bar. There, delete asks for confirmation, with the positive button handed to
 * ConversationDialogClickListener in delete mode; archive and mark-read start tasks on the checked
 * items behind a non-cancelable loading dialog. MODE_SELECTION toggles selection mode, taking
 * conversationItems out of the adapter's list or putting them back, and clears checks on leaving.
 * Any other mode opens the sort dialog, whose rows feed ConversationDialogClickListener in sort
 * mode.
 */
package com.taltanix.main.inbox.activitys

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.taltanix.main.CancelClickListener
import com.taltanix.main.MyApplication
import com.garvolix.taltanix.R

class ConversationListClickListener(
    private val activity: ConversationListActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            // Mode 0 tells the three bottom buttons apart by view id; a click from any other view
            // does nothing.
            0 -> if (v.id == R.id.llDiscussionDelete) {
                val dialog = MaterialAlertDialogBuilder(activity)
                    .setMessage("Oletko varma, että haluat poistaa keskustelun? Poistettua keskustelua ei voi palauttaa.")
                    .setPositiveButton("Poista keskustelu", ConversationDialogClickListener(activity, 0))
                    .setNegativeButton("Ei", CancelClickListener(2))
                    .create()
                // The show listener is attached before show() so that it runs once the dialog
                // appears.
                dialog.setOnShowListener(DialogColorListener(dialog, 1))
                dialog.show()
            } else if (v.id == R.id.llArchive) {
                val bundle = Bundle().apply {
                    putString("content_location", "bottom_options")
                    putString("content_name", "archive_conversation")
                    putString("content_type", "inbox")
                }
                MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
                val messageArchiveTask = ConversationListActivity.MessageArchiveTask(
                    activity,
                    activity.adapter.getCheckedItems()
                )
                // Each task gets its loading dialog assigned and shown before execute(), so the
                // overlay is up for the whole run.
                messageArchiveTask.pDialog = Dialog(
                    activity,
                    com.rey.material.R.style.Material_App
                )
                messageArchiveTask.pDialog.setContentView(R.layout.transloading)
                messageArchiveTask.pDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                messageArchiveTask.pDialog.setCancelable(false)
                messageArchiveTask.pDialog.show()
                messageArchiveTask.execute()
            } else if (v.id == R.id.llMarkread) {
                // The direction comes from the button's current label: an exact match with this
                // text passes isRead = true, and any other label passes false.
                val isRead = activity.markAsText.text.equals("Luettu")
                val markAsReadUnreadTask = ConversationListActivity.MarkAsReadUnreadTask(
                    activity,
                    activity.adapter.getCheckedItems(),
                    isRead
                )
                markAsReadUnreadTask.pDialog = Dialog(
                    activity,
                    com.rey.material.R.style.Material_App
                )
                markAsReadUnreadTask.pDialog.setContentView(R.layout.transloading)
                markAsReadUnreadTask.pDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                markAsReadUnreadTask.pDialog.setCancelable(false)
                markAsReadUnreadTask.pDialog.show()
                markAsReadUnreadTask.execute()
            }

            MODE_SELECTION -> {
                // With a conversation count of 0 the toggle is ignored and the screen is left
                // unchanged.
                if (activity.conversationCount > 0) {
                    activity.isSelectionMode = !activity.isSelectionMode

                    if (activity.isSelectionMode) {
                        activity.imgConversationSelectionStatus.setImageResource(R.drawable.ic_conversation_selection)
                        activity.findViewById<TextView>(R.id.tvConversationSelectionStatus).text = "Valmis"
                        // Entering removes each of conversationItems from the adapter's messages;
                        // leaving re-inserts them all at index 0, so they return to the top in
                        // their stored order.
                        for (item in activity.conversationItems) {
                            activity.adapter.messages.remove(item)
                        }
                        activity.adapter.notifyDataSetChanged()
                    } else {
                        activity.imgConversationSelectionStatus.setImageResource(R.drawable.ic_inbox_select)
                        activity.findViewById<TextView>(R.id.tvConversationSelectionStatus).text = "Valitse"
                        activity.adapter.messages.addAll(0, activity.conversationItems)
                        activity.adapter.notifyDataSetChanged()
                    }

                    // After every toggle, the adapter's flag is set to match the activity's.
                    activity.adapter.selectionMode = activity.isSelectionMode

                    if (!activity.isSelectionMode) {
                        // On leaving selection mode, every remaining row is unchecked, so no old
                        // selection carries into the next one; the bottom margin is then reset
                        // whether or not the list had items.
                        if (activity.itemsList != null && activity.itemsList.size > 0) {
                            for (item in activity.adapter.messages) {
                                item.isInboxItemChecked = false
                            }
                            activity.adapter.notifyDataSetChanged()
                        }
                        activity.setBottomMargin(false)
                    }
                }
            }

            else -> {
                val s: Spannable = SpannableString("Suodata")
                // The bold span covers the whole title, from 0 to s.length.
                s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val dialog = MaterialAlertDialogBuilder(activity)
                    .setTitle(s)
                    .setItems(
                        activity.sortOptions.values.toTypedArray(),
                        ConversationDialogClickListener(activity, 1)
                    )
                    .setNegativeButton("Sulje", null)
                    .show()

                // show() has already built the dialog, so its negative button can be looked up
                // here; the null-safe call skips styling if none is returned.
                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeButton?.apply {
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(
                        activity.getResources().getColor(
                            R.color.holo_blue_dark,
                            activity.getTheme()
                        )
                    )
                }
            }
        }
    }

    companion object {
        const val MODE_SELECTION: Int = 1
    }
}
