/*
 * Shows an inbox as a RecyclerView over a mutable list of BeanMainInboxItem, with three row kinds:
 * a conversation or advertisement row, an empty placeholder row, and a trailing loading row. The
 * list is read by position on every bind and changed in place when the loading row is removed. A
 * conversation row shows the other party, subject, last message preview, a relative timestamp, an
 * unread badge and a selection checkbox. An advertisement row shows fixed artwork and the
 * advertisement's texts, and sends one background request per item whose answer updates its read
 * flag and redraws the row. Selection lives in each item's isInboxItemChecked flag, and row taps
 * either flip that checkbox or pass the item to activity.openItem.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.taltanix.main.inbox.activitys.ConversationListActivity
import com.taltanix.main.inbox.activitys.ConversationUpdateCallback
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import com.garvolix.taltanix.R
import com.rey.material.widget.CheckBox
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The activity supplies the selection flag, the conversationsEnabled switch and openItem, all read
 * during binding or clicks; messages is indexed directly by adapter position.
 */
class ConversationListAdapter(
    val activity: ConversationListActivity,
    val messages: ArrayList<BeanMainInboxItem>,
    conversationUpdateCallback: ConversationUpdateCallback,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val checkedItems = mutableSetOf<BeanMainInboxItem>()
    /**
     * Setting this does not notify the view; the loading row appears only while this is true and
     * the last list item has id -1.
     */
    var showLoadingFooter = false
    var selectionCallback: ((Boolean) -> Unit)? = null


    /**
     * Each assignment rebinds every row, even when the value does not change; binding reads this
     * only for checkbox visibility, while row taps check activity.isSelectionMode instead.
     */
    var selectionMode = false
        set(value) {
            field = value
            notifyDataSetChanged() // Refresh to show/hide checkboxes
        }


    /**
     * The flag is cleared even when no loader item is found; once it is false, later calls do
     * nothing, even if a loader item is still in the list.
     */
    fun removeLoadingFooter() {
        if (showLoadingFooter) {
            showLoadingFooter = false
            // Remove the loading item if it is the last one
            val position = messages.size - 1
            // For example, with 21 items and the last one having id -1, position 20 is removed and
            // only that row is animated out.
            if (position >= 0 && messages[position].id == -1) {
                messages.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }


    /**
     * Built from the items' own flags in list order, not from checkedItems, and returned as a new
     * list, so changing it leaves messages untouched.
     */
    fun getCheckedItems(): ArrayList<BeanMainInboxItem> {
        return ArrayList(messages.filter { it.isInboxItemChecked!! })
    }

    companion object {
        /**
         * Any view type other than TYPE_MESSAGE or TYPE_EMPTY is inflated as the loading footer in
         * onCreateViewHolder.
         */
        const val TYPE_MESSAGE = 0
        const val TYPE_EMPTY = 2
        private const val TYPE_LOADING = 1

    }

    /**
     * The loading footer is the loader item (id -1) at the end of the backing list, so it counts
     * as one of the list's rows and removeLoadingFooter's single removal keeps the count right.
     */
    override fun getItemCount() = messages.size

    /**
     * The loading check comes first. With the flag set, 11 items and id -1 at index 10, position
     * 10 is TYPE_LOADING; with the flag cleared, that same item falls through to the empty or
     * message checks.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            showLoadingFooter && position == messages.size - 1 && messages[position].id == -1 -> TYPE_LOADING
            messages[position].isShowEmptyView == true -> TYPE_EMPTY
            else -> TYPE_MESSAGE
        }
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder, so each branch only touches
     * views that its layout has.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MessageViewHolder -> {
                val item = messages[position]


                // Only an explicit false selects the conversation layout; a null isAdvertisement
                // takes the advertisement branch.
                if (item.isAdvertisement == false) {
                    holder.nameView.text = "${item.opponentUserName}"
                    holder.makeModelView.text = item.subjectTitle
                    holder.likeView.visibility =
                        if (item.isOpponentUserDealer == true) View.VISIBLE else View.INVISIBLE

                    var newestReceivedTimeText = ""
                    // The preview uses the last entry of item.messages; text equal to the literal
                    // string "null" is replaced by the attachment's filename, and a null or empty
                    // message list blanks both preview and time.
                    item.messages?.let {
                        if (it.size > 0) {

                            val lastMessage = it[it.size - 1]!!
                            if (!lastMessage.message.equals("null")) {
                                holder.messageView.text = "${lastMessage.message}"
                            } else {
                                lastMessage.attachment!!
                                val attachment = lastMessage.attachment!!
                                if (!attachment.equals("null")) {
                                    val attachment = it[it.size - 1]!!.attachment
                                    holder.messageView.text = "${attachment!!.filename}"

                                } else holder.messageView.text = ""

                            }


                            // The timestamp is read as an ISO form ending in 'Z' and parsed in
                            // UTC; SimpleDateFormat.parse throws ParseException when the text does
                            // not match that pattern.
                            newestReceivedTimeText = it[it.size - 1]!!.time!!
                            val formatter =
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())

                            formatter.timeZone = TimeZone.getTimeZone("UTC")
                            val date = formatter.parse(newestReceivedTimeText)

                            var timeString = ""

                            // Calendar.getInstance uses the device's zone, so day and year are
                            // compared in local time: the same day shows H:mm (for example 9:05),
                            // the previous day of the same year shows the fixed label, an earlier
                            // day of the same year shows d.M., and other years show only the year.
                            date?.let {
                                val calendar = Calendar.getInstance()
                                calendar.time = it
                                val currentDate = Calendar.getInstance()
                                if (currentDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentDate.get(
                                        Calendar.DAY_OF_YEAR
                                    ) == calendar.get(Calendar.DAY_OF_YEAR)
                                ) {
                                    timeString =
                                        SimpleDateFormat("H:mm", Locale.getDefault()).format(date)
                                } else if (currentDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentDate.get(
                                        Calendar.DAY_OF_YEAR
                                    )
                                        .minus(1) == calendar.get(Calendar.DAY_OF_YEAR)
                                ) {
                                    timeString = "Eilen"
                                } else if (currentDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                                    timeString =
                                        SimpleDateFormat("d.M.", Locale.getDefault()).format(date)
                                } else {
                                    timeString =
                                        SimpleDateFormat("yyyy", Locale.getDefault()).format(date)
                                }
                            }
                            holder.timeView.text = timeString
                        } else {
                            holder.messageView.text = ""
                            holder.timeView.text = ""
                        }
                    } ?: run {
                        holder.messageView.text = ""
                        holder.timeView.text = ""
                    }

                    // A null unread count counts as zero; a checked item always gets the checked
                    // border, and otherwise an unread item gets the highlighted border and a read
                    // one gets the plain border.
                    if ((item.unread ?: 0) > 0) {
                        holder.unreadCountView.isVisible = true
                        holder.unreadCountView.text = "${item.unread}"
                        if (item.isInboxItemChecked == true) {
                            holder.itemView.setBackgroundResource(
                                R.drawable.inbox_checked_item_border
                            )
                        } else {
                            holder.itemView.setBackgroundResource(
                                R.drawable.inbox_item_border_highlight
                            )
                        }

                    } else {
                        holder.unreadCountView.text = "0"
                        holder.unreadCountView.isGone = true
                        if (item.isInboxItemChecked == true) {
                            holder.itemView.setBackgroundResource(
                                R.drawable.inbox_checked_item_border
                            )
                        } else {
                            holder.itemView.setBackgroundResource(
                                R.drawable.inbox_item_border
                            )
                        }

                    }

                    if (item.isVerified == true) {
                        holder.verifiedImageView.isVisible = true
                    } else {
                        holder.verifiedImageView.isGone = true
                    }

                    // A non-empty picture URL loads with the same drawable as placeholder and
                    // error image; an empty one loads that drawable directly, so a recycled row
                    // never keeps the previous item's picture.
                    if (item.inboxPic!!.isNotEmpty()) {
                        Glide.with(holder.itemView.context).load(item.inboxPic)
                            .placeholder(R.drawable.ic_sold_ads)
                            .error(R.drawable.ic_sold_ads)
                            .into(holder.pictureView)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.ic_sold_ads)
                            .into(holder.pictureView)
                    }

                    // Handle checkbox visibility
                    holder.checkBox.setButtonDrawable(R.drawable.inbox_checkbox) // Use custom check drawable
                    holder.checkBox.isVisible = selectionMode

                    // Remove old listener before setting new one
                    holder.checkBox.setOnCheckedChangeListener(null)
                    // The listener is detached at this point, so restoring a recycled row's
                    // checked state does not fire the listener that belonged to the row's previous
                    // item.
                    holder.checkBox.setCheckedImmediately(item.isInboxItemChecked ?: false)

                    // A fresh listener is bound to this item, holder and adapter on every bind, so
                    // checkbox changes always refer to the item currently shown.
                    holder.checkBox.setOnCheckedChangeListener(InboxItemCheckListener(item, holder,this))

                    // Each visibility is set in both directions because holders are reused across
                    // items.
                    if (item.isShowBlockedIcon == true) holder.blockImageView.isVisible =
                        true else holder.blockImageView.isGone = true

                    if (item.isOfferPending) {
                        holder.offerBadgeView.isVisible = true
                    } else {
                        holder.offerBadgeView.isGone = true
                    }

                } else {
                    // Dealer, verified and offer indicators set by a previous conversation binding
                    // are cleared before advertisement content is filled in.
                    holder.offerBadgeView.isGone = true
                    holder.verifiedImageView.isGone = true
                    holder.likeView.visibility = View.INVISIBLE
                    // The flag is set before launching, so the rebinds that notifyItemChanged
                    // causes do not send the request again; only one request is made per item
                    // object.
                    if (!item.isMakeApiCallAndCheckAdvertisemenSeen) {
                        item.isMakeApiCallAndCheckAdvertisemenSeen = true
                        // The network call runs on the IO dispatcher, and its result is applied on
                        // Main because item fields and notifyItemChanged are used by binding on
                        // the UI thread.
                        CoroutineScope(Dispatchers.IO).launch {
                            val call = RestClient(
                                (Url.internalApiUrl + "inbox/inbox_admin_seen_advertisement/" + Utility.getUuid() + "/" + item.itemAdvertisement!!.advertisementUuid)
                            )

                            call.fetchJsonObject()
                            val responseBody = call.responseBody
                            withContext(Dispatchers.Main) {
                                // A 404 marks the advertisement as unread; any other code changes
                                // the item only when the body parses as JSON and contains the key,
                                // otherwise the item and row stay as they were.
                                if (call.responseCode == 404) {
                                    item.userHaveReadMessage = false
                                    // The item's position is looked up when the response arrives,
                                    // because the row may have moved, and the holder may show
                                    // another item, since the request was launched.
                                    notifyItemChanged(messages.indexOf(item))

                                } else {
                                    if (!responseBody.isNullOrEmpty()) {
                                        val response = runCatching { JSONObject(responseBody) }.getOrNull()
                                        if (response != null && response.has("userHaveReadMessage")) {
                                            item.userHaveReadMessage =
                                                response.optBoolean("userHaveReadMessage")

                                            notifyItemChanged(messages.indexOf(item))
                                        }

                                    }

                                }

                            }
                        }
                    }

                    // Advertisement rows never show a count above one: the badge is hidden when
                    // read and shows "1" when unread.
                    if (item.userHaveReadMessage) {
                        holder.unreadCountView.isGone = true
                        holder.unreadCountView.text = "0"
                    } else {
                        holder.unreadCountView.isVisible = true
                        holder.unreadCountView.text = "1"


                    }

                    Glide.with(holder.itemView.context).load(R.drawable.ic_inbox_logo_avatar).into(holder.pictureView)
                    holder.checkBox.isGone = true
                    // All advertisement texts come from the .fi fields of itemAdvertisement.
                    holder.nameView.text = "Example Media - ${item.itemAdvertisement!!.subject.fi}"
                    holder.makeModelView.text = "${item.itemAdvertisement!!.headline.fi}"
                    holder.messageView.text = "${item.itemAdvertisement!!.message.fi}"

                    // The start date has no time part, so it parses to midnight UTC; on the same
                    // local day H:mm then shows that midnight in the device zone, for example 2:00
                    // at UTC+2.
                    val startDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    startDateFormatter.timeZone = TimeZone.getTimeZone("UTC")
                    val startDate = startDateFormatter.parse(item.itemAdvertisement!!.startDate)

                    var startDateText = ""

                    startDate?.let {
                        val calendar = Calendar.getInstance()
                        calendar.time = it
                        val currentDate = Calendar.getInstance()
                        if (currentDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentDate.get(
                                Calendar.DAY_OF_YEAR
                            ) == calendar.get(Calendar.DAY_OF_YEAR)
                        ) {
                            startDateText =
                                SimpleDateFormat("H:mm", Locale.getDefault()).format(startDate)
                        } else if (currentDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentDate.get(
                                Calendar.DAY_OF_YEAR
                            )
                                .minus(1) == calendar.get(Calendar.DAY_OF_YEAR)
                        ) {
                            startDateText = "Eilen"
                        } else if (currentDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                            // Unlike the conversation timestamp, this pattern has no trailing dot.
                            startDateText =
                                SimpleDateFormat("d.M", Locale.getDefault()).format(startDate)
                        } else {
                            startDateText =
                                SimpleDateFormat("yyyy", Locale.getDefault()).format(startDate)
                        }
                    }
                    holder.timeView.text = startDateText

                    // The background and block icon are reset because a recycled holder may still
                    // show a conversation's border or block icon.
                    holder.itemView.setBackgroundResource(
                        R.drawable.inbox_item_border
                    )
                    holder.blockImageView.isGone = true
                }

                // In selection mode a tap inverts the checkbox, and the listener attached during
                // binding handles that change; outside selection mode both kinds of item go to
                // activity.openItem.
                holder.itemView.setOnClickListener {

                    val bundle = Bundle()
                    bundle.putString("subject", item.subjectTitle)
                    bundle.putBoolean("isAdminMessage", item.isAdvertisement!!)


                    bundle.putParcelable("beanObject", item)
                    bundle.putBoolean("selectionModeOn", activity.isSelectionMode)

                    if (activity.isSelectionMode) {
                        // Get current checked state and toggle it
                        val isChecked = item.isInboxItemChecked == true
                        holder.checkBox.setChecked(!isChecked)
                    } else {
                        if (item.isAdvertisement == false){
                            // Navigation to in-app messaging screen
                            activity.openItem(item)

                        }
                        else{
                            // Navigation to system messages screen
                            activity.openItem(item)

                        }
                    }
                }
            }

            is LoadingViewHolder -> { /* Loading view binding */
            }

            is EmptyViewHolder -> {
                val item = messages[position]
                // The activity's conversationsEnabled flag picks which of the two fixed labels
                // moreView shows.
                val archive = activity.conversationsEnabled

                if (archive) {
                    holder.moreView.text = "Avaa arkisto"
                } else {
                    holder.moreView.text = "Avaa viestit"
                }

                // Both listeners are built with 0 and this adapter; the one on moreView also
                // receives the holder.
                holder.backView.setOnClickListener(ClickHandler(this, 0))

                holder.moreView.setOnClickListener(DiscussionClickListener(0, this, holder))

            }
        }

    }

    /**
     * Each view type maps to its own layout, and the holder class chosen here decides which branch
     * of onBindViewHolder runs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MESSAGE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.view_conversation_list_row, parent, false
                )
                MessageViewHolder(view)
            }
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.view_conversation_list_emptyview, parent, false
                )
                EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.listfooter, parent, false
                )
                LoadingViewHolder(view)
            }
        }
    }


    /**
     * Every child view is looked up once when the holder is created, so binding only assigns
     * values and listeners to views the holder already has.
     */
    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.tvInboxName)
        val likeView: TextView = itemView.findViewById(R.id.tvLiike)
        val makeModelView: TextView = itemView.findViewById(R.id.tvInboxMakeModel)
        val messageView: TextView = itemView.findViewById(R.id.tvInboxMessage)
        val timeView: TextView = itemView.findViewById(R.id.tvInboxTime)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkInboxItem)
        val offerBadgeView: TextView = itemView.findViewById(R.id.tvOfferBadge)
        val unreadCountView: TextView = itemView.findViewById(R.id.tvInboxUnreadCount)
        val blockImageView: ImageView = itemView.findViewById(R.id.imgInboxBlock)
        val pictureView: ShapeableImageView = itemView.findViewById(R.id.imgInboxPic)
        val verifiedImageView: ImageView = itemView.findViewById(R.id.imgInboxVerified)


    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * The holder only exposes the back and more text views that the empty-row binding sets
     * listeners on.
     */
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val backView: TextView = itemView.findViewById(R.id.tvBackFromInboxScreen)
        val moreView: TextView = itemView.findViewById(R.id.tvMoreToinboxOrArchive)
    }

}
