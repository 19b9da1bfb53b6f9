/*
 * Updates the screen that launched an activity once that activity returns, using a mode fixed at
 * construction. In MODE_CONVERSATION_LIST it reads the returned inbox item and a modification flag
 * from the result intent. It then patches the matching row, reloads the list, or clicks the action
 * view. Any other mode treats the host as the settings screen and refreshes its push-status icon
 * from the current notification permission. The host activity is cast to the type the mode
 * implies, so the mode and activity passed in must agree.
 */
package com.taltanix.main.inbox.activitys

import android.app.Activity
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.NotificationManagerCompat
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.BaseFragmentActivity
import com.garvolix.taltanix.R

class ActivityResultHandler(
    private val activity: BaseFragmentActivity,
    private val mode: Int
) : ActivityResultCallback<ActivityResult> {

    /**
     * In list mode, results other than RESULT_OK are ignored; the settings branch runs whatever
     * the result code, since it rechecks system state instead of reading the intent.
     */
    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            MODE_CONVERSATION_LIST -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    // The typed getParcelableExtra overload exists only from API 33 (TIRAMISU), so
                    // older releases use the deprecated untyped call, hence the suppression;
                    // result.data is assumed non-null once the result is OK.
                    @Suppress("DEPRECATION")
                    val beanMainInboxItem: BeanMainInboxItem? =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            result.data!!.getParcelableExtra(
                                "inbox_item",
                                BeanMainInboxItem::class.java
                            )
                        } else {
                            result.data!!.getParcelableExtra("inbox_item")
                        }

                    // A result without this extra defaults to true and is handled as a
                    // modification.
                    val isModification = result.data!!.getBooleanExtra(
                        "isModifcation",
                        true
                    )
                    val listActivity = activity as ConversationListActivity

                    // Three outcomes: a modification with conversations enabled patches the row
                    // and reloads; a modification with conversations disabled clicks the action
                    // view; a non-modification clicks the action view only for an item whose
                    // status is passive while conversations are enabled, and otherwise reloads.
                    if (isModification && listActivity.conversationsEnabled) {
                        if (beanMainInboxItem != null) {
                            // Rows are matched by id; when no row matches (index -1) nothing is
                            // patched, but the reload below still runs, as it also does when no
                            // item came back.
                            val index =
                                listActivity.itemsList.indexOfFirst { it.id == beanMainInboxItem.id }
                            if (index != -1) {
                                listActivity.itemsList[index] = beanMainInboxItem
                                // Notifying one position redraws only that row instead of
                                // rebinding the whole list.
                                listActivity.adapter.notifyItemChanged(index)
                            }
                        }
                        ConversationListActivity.GetConversationListTask(listActivity, false).execute()
                    } else if (result.data!!.getBooleanExtra(
                            "isModifcation",
                            true
                        ) && !listActivity.conversationsEnabled
                    ) {
                        listActivity.actionView.performClick()
                    } else if (!result.data!!.getBooleanExtra(
                            "isModifcation",
                            true
                        )
                    ) {
                        if (beanMainInboxItem != null
                            && beanMainInboxItem.status.equals("passive", ignoreCase = true)
                            && listActivity.conversationsEnabled
                        ) {
                            listActivity.actionView.performClick()
                        } else {
                            ConversationListActivity.GetConversationListTask(listActivity, false)
                                .execute()
                        }
                    }
                }
            }

            else -> {
                // The user may have changed the permission in system settings, so it is read
                // afresh here rather than cached.
                val settingActivity = activity as SettingActivity
                val manager = NotificationManagerCompat.from(settingActivity)
                val enabled = manager.areNotificationsEnabled()

                if (enabled) {
                    settingActivity.pushStatusImage.setImageResource(R.drawable.ic_setting_right)
                } else {
                    settingActivity.pushStatusImage.setImageResource(R.drawable.ic_exlementry)
                }
            }
        }
    }

    companion object {
        const val MODE_CONVERSATION_LIST: Int = 0
    }
}
