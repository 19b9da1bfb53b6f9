/*
 * Keeps an inbox item's checked flag and row background in step with its check box. It then
 * recomputes the selection actions from every checked item in the adapter, not just this one, so
 * the activity's bottom margin, mark-read layout and mark-as state reflect the whole selection.
 */
package unnamed

import android.view.View
import android.widget.CompoundButton

import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.garvolix.taltanix.R

/**
 * Marks an inbox item as checked and updates the selection actions of the list screen.
 */
class InboxItemCheckListener(
    val item: BeanMainInboxItem,
    val holder: ConversationListAdapter.MessageViewHolder,
    val adapter: ConversationListAdapter
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        item.isInboxItemChecked = isChecked
        if ((isChecked)) {
            holder.itemView.setBackgroundResource(R.drawable.inbox_checked_item_border)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.inbox_item_border)
        }
        val checkedItems = adapter.getCheckedItems()
        val checkedCount = checkedItems.size
        // With at least one item checked, the margin and mark-read layout appear. setMarkAsState
        // gets true when any checked item's unread is above 0: unread counts 0 and 3 give true,
        // all zeros give false. A null unread throws at the !!.
        if (checkedCount > 0) {
            adapter.activity.setBottomMargin(true)
            val existsUnreadFlag = checkedItems.any { it.unread!! > 0 }
            val existsReadFlag = checkedItems.any { it.unread!! == 0 }
            // The read-state action's mode depends on whether any checked item is unread
            if (existsUnreadFlag && existsReadFlag || existsUnreadFlag) {
                adapter.activity.markReadLayout.visibility = View.VISIBLE
                adapter.activity.setMarkAsState(true)
            } else {
                adapter.activity.setMarkAsState(false)
                adapter.activity.markReadLayout.visibility = View.VISIBLE
            }
        } else {
            // With no item checked, the mark-read layout is hidden and the bottom margin is
            // dropped.
            adapter.activity.markReadLayout.visibility = View.GONE
            adapter.activity.setBottomMargin(false)
        }
    }
}
