package com.taltanix.main.inbox.activitys

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garvolix.taltanix.R

/**
 * The conversation screen's action bar view: a back arrow, the other party's name and the
 * subject below it, and the options button.
 */
class ConversationNavView(context: Context) : LinearLayout(context) {

    private var onNotificationClick: (() -> Unit)? = null

    /**
     * The layout is inflated on the first call; later calls only replace the two texts.
     */
    fun inflate(primaryText: String, secondaryText: String) {
        if (childCount == 0) {
            LayoutInflater.from(context).inflate(R.layout.view_conversation_nav, this, true)
            findViewById<ImageView>(R.id.imgExitChatArrow).setOnClickListener {
                onNotificationClick?.invoke()
            }
        }
        findViewById<TextView>(R.id.tvChatName).text = primaryText
        findViewById<TextView>(R.id.tvChatMakeModel).text = secondaryText
    }

    fun setOnNotificationClickListener(listener: () -> Unit) {
        onNotificationClick = listener
    }
}
