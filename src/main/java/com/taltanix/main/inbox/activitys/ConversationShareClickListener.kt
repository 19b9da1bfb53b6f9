/*
 * Handles the action button of a conversation notice dialog. It logs one of two analytics events
 * chosen by the button text, opens the conversation's page in the browser, then dismisses the
 * dialog. The text and the dialog arrive through Ref holders, so the values used are whatever the
 * holders contain at click time, not when the listener was made.
 */
package com.taltanix.main.inbox.activitys

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.taltanix.main.MyApplication
import com.taltanix.util.Url
import com.taltanix.util.Utility
import kotlin.jvm.internal.Ref

class ConversationShareClickListener(
    private val textRef: Ref.ObjectRef<String>,
    private val context: Context,
    private val activity: ConversationDiscussionActivity,
    private val dialogRef: Ref.ObjectRef<Dialog>
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The match ignores case; any other text is logged as the verify_ad event.
        if (textRef.element.equals("Ehdota Fiksua kauppaa", ignoreCase = true)) {
            val bundle = Bundle().apply {
                putString("content_location", "notification_modal")
                putString("content_name", "suggest_smart_sales")
                putString("content_type", "conversations")
            }
            MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
        } else {
            val bundle = Bundle().apply {
                putString("content_location", "notification_modal")
                putString("content_name", "verify_ad")
                putString("content_type", "conversations")
            }
            MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
        }

        // The page URL is messagesUrl, then the keskustelu/ segment, then conversationUuid; e.g. a
        // uuid of abc gives messagesUrl + "keskustelu/abc".
        var url = "${Url.messagesUrl}keskustelu/"
        url += activity.conversationUuid

        Utility.openUrlInBrowser(context, url)
        // If the holder is still empty at click time, the null-safe call skips the dismissal.
        dialogRef.element?.dismiss()
    }
}
