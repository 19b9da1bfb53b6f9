/*
 * Shows one advertisement message from the inbox. onCreate reads a BeanMainInboxItem from the
 * launching intent under "inbox_item" and fills the title, message, relative start date, sender
 * header, optional image and optional link from its itemAdvertisement. It also hides the header
 * views this screen does not use. The item stays in inboxItem and is handed back to the caller as
 * RESULT_OK when back is pressed, after resetUnread and with isModifcation set to false.
 */
package com.taltanix.main.inbox.activitys

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.taltanix.main.MyApplication
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.Utility
import com.garvolix.taltanix.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ConversationAdvertisementDiscussionActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var advertisementImage: ShapeableImageView
    lateinit var titleText: TextView
    lateinit var messageText: TextView
    lateinit var timeText: TextView
    lateinit var linkText: TextView
    /**
     * Null until onCreate reads the extra. Later steps dereference it and its itemAdvertisement
     * with !!, so the launching intent must carry an item whose advertisement is set.
     */
    var inboxItem: BeanMainInboxItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_advertisement_discussion)
        val liike = findViewById<TextView>(R.id.tvLiike)
        liike.visibility = View.GONE
        // From API 33 the typed getParcelableExtra overload is used; older releases use the
        // untyped one.
        inboxItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("inbox_item", BeanMainInboxItem::class.java)
        else
            intent.getParcelableExtra("inbox_item")

        // The back arrow gets ConversationHeaderClickListener with argument 1, while the link
        // below gets argument 0.
        findViewById<ImageView>(R.id.imgExitChatArrow).setOnClickListener(ConversationHeaderClickListener(this, 1))
        titleText = findViewById(R.id.tvAdvertimentTitleText)
        messageText = findViewById(R.id.tvAdvertimentMsgText)
        timeText = findViewById(R.id.tvAdvertimentTimeTxt)
        val chatPic = findViewById<ShapeableImageView>(R.id.imgChatPic)
        val chatName = findViewById<TextView>(R.id.tvChatName)
        val chatMakeModel = findViewById<TextView>(R.id.tvChatMakeModel)

        inboxItem?.run {
            val advertisement = itemAdvertisement!!
            titleText.text = "" + advertisement.headline.fi
            messageText.text = "" + advertisement.message.fi

            val startDate = advertisement.startDate
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // The start date is a date-only yyyy-MM-dd string read as UTC, so the parsed Date is
            // midnight UTC of that day. The Calendar below reads it in the device's default zone.
            sdf.timeZone = TimeZone.getTimeZone("UTC")

            val date = sdf.parse(startDate)

            // Time for today, "Eilen" for yesterday, day.month within this year, otherwise the year
            val time = if (date == null) "" else {
                val calendar = Calendar.getInstance().apply { time = date }
                val currentCalendar = Calendar.getInstance()

                if (currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                    // For a start date of today this shows local midnight UTC, for example 2:00 on
                    // a device at UTC+2.
                    SimpleDateFormat("H:mm", Locale.getDefault()).format(date)
                } else if (currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && (currentCalendar.get(Calendar.DAY_OF_YEAR) - 1) == calendar.get(Calendar.DAY_OF_YEAR)) {
                    "Eilen"
                } else if (currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                    // A day earlier in the current year, such as day 5 of month 3, shows 5.3.
                    SimpleDateFormat("d.M", Locale.getDefault()).format(date)
                } else {
                    SimpleDateFormat("yyyy", Locale.getDefault()).format(date)
                }
            }

            timeText.text = time

            // Both branches load ic_inbox_logo_avatar into chatPic. When inboxPic is non-empty,
            // Glide also gets ic_sold_ads as the placeholder and error drawable.
            if (inboxPic!!.isNotEmpty()) Glide.with(this@ConversationAdvertisementDiscussionActivity).load(R.drawable.ic_inbox_logo_avatar).placeholder(R.drawable.ic_sold_ads).error(R.drawable.ic_sold_ads).into(chatPic) else Glide.with(this@ConversationAdvertisementDiscussionActivity).load(R.drawable.ic_inbox_logo_avatar).into(chatPic)

            // The header name is a fixed prefix joined to the fi text of the advertisement
            // subject.
            chatName.text = "Example Motors - ${advertisement.subject.fi}"

            chatMakeModel.visibility = View.GONE
        }

        // The callback is enabled from the start, so back always returns a result before
        // finishing. Because it is registered with this activity as lifecycle owner, it is removed
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent()
                // resetUnread runs before the item is put into the result, so the caller receives
                // the item in its reset state.
                inboxItem!!.resetUnread()
                intent.putExtra("inbox_item", inboxItem)
                intent.putExtra("isModifcation", false)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        advertisementImage = findViewById<ShapeableImageView>(R.id.imgAdvertimentimage)
        val cloudKey = inboxItem!!.itemAdvertisement!!.cloudKey
        // cloudKey is passed straight to Glide as the load source. The image view is shown only
        // when the key is non-null and non-empty.
        if (cloudKey?.isNotEmpty() == true) {
            advertisementImage.visibility = View.VISIBLE
            Glide.with(this).load(inboxItem!!.itemAdvertisement!!.cloudKey).into(advertisementImage)
        } else {
            advertisementImage.visibility = View.GONE
        }

        findViewById<ImageView>(R.id.imgChatMoreOption).visibility = View.GONE
        linkText = findViewById(R.id.tvAdvertimentLink)
        // The link is wrapped in <u> tags and parsed as HTML to show it underlined. This runs
        // before the emptiness check, so a null link becomes the text "null", but the view is then
        // hidden.
        linkText.text = HtmlCompat.fromHtml("<u>" + inboxItem!!.itemAdvertisement!!.link + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)

        val link = inboxItem!!.itemAdvertisement!!.link
        if (link?.isNotEmpty() == true) {
            linkText.setOnClickListener(ConversationHeaderClickListener(this, 0))
            linkText.visibility = View.VISIBLE
        } else {
            linkText.visibility = View.GONE
        }
        // Records the screen view under these two names.
        MyApplication.logScreenView("AdminNotification", "AdminNotificationVC")
    }

    override fun onDestroy() {
        // Writes the marker string to Utility.pendingToken as the screen is destroyed.
        Utility.pendingToken = "ConversationDiscussion"
        super.onDestroy()
    }

    override fun onResume() {
        // Writes the same marker string to Utility.pendingUuid each time the screen resumes.
        Utility.pendingUuid = "ConversationDiscussion"
        super.onResume()
    }


}
