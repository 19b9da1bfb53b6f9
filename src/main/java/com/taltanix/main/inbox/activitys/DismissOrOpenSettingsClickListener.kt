/*
 * Shared click listener whose target type depends on the mode. DISMISS treats the target as a Ref
 * holding an alert dialog and dismisses it. Any other mode treats the target as the settings
 * screen and opens the system notification settings for this app, but only while notifications are
 * off. The cast runs at click time and throws if the target and mode disagree.
 */
package com.taltanix.main.inbox.activitys

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import kotlin.jvm.internal.Ref

class DismissOrOpenSettingsClickListener(
    private val target: Any,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            DISMISS -> {
                val dialogRef = target as Ref.ObjectRef<AlertDialog?>
                dialogRef.element?.dismiss()
            }
            else -> {
                val activity = target as SettingActivity
                val manager = NotificationManagerCompat.from(activity)

                // When notifications are already enabled, the click does nothing.
                if (!manager.areNotificationsEnabled()) {
                    val intent = Intent(
                        android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    ).apply {
                        // EXTRA_APP_PACKAGE names this app, so the settings screen opens on this
                        // app's own notification page.
                        putExtra(
                            android.provider.Settings.EXTRA_APP_PACKAGE,
                            activity.getPackageName()
                        )
                    }
                    // Launched through resultLauncher so the activity gets a result when the
                    // user comes back.
                    activity.resultLauncher.launch(intent)
                }
            }
        }
    }

    companion object {
        @JvmField
        val DISMISS: Int = 0
    }
}
