/*
 * Handles two kinds of click, chosen by actionId: a tap on a conversation list row, and a tap on
 * the control that flips the list screen between its two views. For a row, the adapter's
 * selectionMode decides whether the tap toggles the row's check box or opens the item. For a flip,
 * the activity's conversationsEnabled flag is inverted first. Every later step reads the new
 * value, then the sort option is reset and the list is reloaded through GetConversationListTask.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.taltanix.main.inbox.activitys.ConversationListActivity
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.Utility
import com.garvolix.taltanix.R

/**
 * Click listener for inbox list rows (id 0) and for switching between inbox and archive.
 */
class ArchiveToggleClickListener(
    val target: Any,
    val argument: Any,
    val extra: Any,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val extraValue: Any = extra
        val argumentValue: Any = argument
        val targetValue: Any = target
        when (actionId) {
            0 -> {
                (targetValue) as ConversationListAdapter
                // In selection mode a row tap acts as a tap on the check box, so the item's
                // selection changes and the item is not opened.
                if (targetValue.selectionMode) {
                    (argumentValue) as ConversationListAdapter.MessageViewHolder
                    argumentValue.checkBox.performClick()
                } else {
                    targetValue.activity.openItem((extraValue) as BeanMainInboxItem)
                }
                return
            }
            else -> {
                (targetValue) as ConversationListActivity
                (argumentValue) as TextView
                (extraValue) as ImageView
                // The text view gets the name of the other view, while the action bar shows the
                // current one. For example, turning conversations off sets inbox_title on the text
                // view and inbox_archive as the title.
                if (targetValue.conversationsEnabled) {
                    targetValue.conversationsEnabled = false
                    (argumentValue).text = targetValue.getString(R.string.inbox_title)
                    (targetValue).supportActionBar?.title = targetValue.getString(R.string.inbox_archive)
                    (extraValue).setImageResource(R.drawable.ic_inbox_list)
                    // Both branches turn selection mode off in the activity and in the adapter and
                    // drop the bottom margin, so no selection carries over from one view to the
                    // other.
                    targetValue.isSelectionMode = false
                    targetValue.adapter.selectionMode = false
                    targetValue.setBottomMargin(false)
                } else {
                    targetValue.conversationsEnabled = true
                    (argumentValue).text = targetValue.getString(R.string.inbox_archive)
                    (targetValue).supportActionBar?.title = targetValue.getString(R.string.inbox_title)
                    (extraValue).setImageResource(R.drawable.ic_inbox_archive)
                    targetValue.isSelectionMode = false
                    targetValue.adapter.selectionMode = false
                    targetValue.setBottomMargin(false)
                }
                // The stored and displayed sort option are both set to the same literal before the
                // reload starts, so they match.
                Utility.saveInboxSortingOption("Kaikki")
                targetValue.sortingTextView.text = "Kaikki"
                targetValue.progressLayout.visibility = View.VISIBLE
                ConversationListActivity.GetConversationListTask(targetValue, false).execute()
                // This reads the flag after the flip. The mark-read layout is shown only while
                // conversations are enabled, and the archive action's text and icon change with
                // it.
                if (targetValue.conversationsEnabled) {
                    targetValue.markReadLayout.visibility = View.VISIBLE
                    targetValue.archiveText.text = "Arkistoi"
                    targetValue.archiveImage.setImageResource(R.drawable.ic_inbox_list)
                } else {
                    targetValue.archiveText.text = "Palauta arkistosta"
                    targetValue.archiveImage.setImageResource(R.drawable.ic_inbox_archive)
                    targetValue.markReadLayout.visibility = View.GONE
                }
                return
            }
        }
    }
}
