/*
 * Shows a conversation's messages in a RecyclerView, one row per MessagesItem, and picks one of
 * twelve layouts from the message type, the attachment's MIME type and whether the sender equals
 * whoIam. getItemViewType chooses the layout number, onCreateViewHolder inflates it and wraps it
 * in a holder, and onBindViewHolder fills that holder by its class. For any attachment, binding
 * sends one background request for a signed link; when the link arrives it is stored on the same
 * MessagesItem and that row is rebound, and the image, video and PDF rows then load their previews
 * from it. The per-message flags discussionRequestSent and discussionSignedUrl are the state
 * shared between binding and the background request. Offer rows map the message type and the
 * viewer's relation to the seller to fixed texts, and the default text carries a clickable browser
 * link.
 */
package com.taltanix.main.inbox.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.imageview.ShapeableImageView
import com.taltanix.main.inbox.DownloadResultRunnable
import com.taltanix.main.inbox.LocationClickableSpan
import com.taltanix.main.inbox.Utils
import com.taltanix.main.inbox.activitys.ConversationDiscussionActivity
import com.taltanix.main.inbox.model.Attachment
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.main.inbox.model.MessagesItem
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import com.garvolix.taltanix.R
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.DiscussionClickListener

/**
 * whoIam is compared with each message's sender to tell own rows from others; lastIndex is the
 * only position that shows the seen marker, so -1 shows it on no row.
 */
class ConversationDiscussionAdapter(
    private val conversationId: String?,
    private val whoIam: String,
    messages: ArrayList<MessagesItem>,
    val activity: ConversationDiscussionActivity,
    private val lastIndex: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built from the opened inbox item; the viewer's role follows the item's owner, as in
     * Utils.parseInboxItems, and no row shows seen text.
     */
    constructor(activity: ConversationDiscussionActivity, item: BeanMainInboxItem?, lifecycle: Lifecycle) : this(
        item?.conversationUuid,
        if (Utility.getUuid() == item?.ownerUuid) "owner" else "contactor",
        ArrayList(item?.messages.orEmpty().filterNotNull()),
        activity,
        -1
    )

    /** Replacing the list redraws every row. */
    var messages: ArrayList<MessagesItem> = messages
        set(value) {
            // The request flags live on the MessagesItem objects, not in the adapter, so a new
            // list that holds the same objects will not send their link requests again.
            field = value
            notifyDataSetChanged()
        }

    var onItemClicked: ((Attachment) -> Unit)? = null

    /**
     * Set to true by onCreateViewHolder when it inflates an even view type (0, 2, 4, 6 or 8);
     * nothing in this class sets it back to false.
     */
    var hasDiscussionTypes = false

    /**
     * Fetches the signed download link for one attachment on a new IO coroutine scope that is not
     * tied to any lifecycle. The path is built from conversationId, the message sender and the
     * attachment filename. Only an HTTP 200 response with a non-empty "signedUrl" changes
     * anything. A null id, any other status, a missing key or an exception leaves the item as it
     * was. Callers set discussionRequestSent before calling, so a failed fetch is not retried by
     * later binds.
     */
    private fun setDiscussionUrl(messagesItem: MessagesItem) {
        CoroutineScope(Dispatchers.IO).launch {
            var url = ""
            // With no conversation id no request is sent, and url stays empty.
            if(conversationId != null){
                try {
                    val discussionFileDownloadUrl: String =
                        Url.internalApiUrl + "inbox/conversations/${conversationId}/files/${messagesItem.sender}/${messagesItem.attachment?.filename}"
                    val restClientForSignedUrl = RestClient(discussionFileDownloadUrl)
                    restClientForSignedUrl.fetchJsonObject()
                    if (restClientForSignedUrl.responseCode == 200){
                        val responseForSignedUrl = JSONObject(restClientForSignedUrl.responseBody)
                        // optString falls back to "", so a response without the key counts as a
                        // failure below.
                        url = responseForSignedUrl.optString("signedUrl", "")
                    }

                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            // An empty link leaves the item and its row untouched.
            if(url.isNotEmpty()){
                // The item is changed and the row is notified on the main thread, because
                // RecyclerView notifications must come from the UI thread.
                withContext(Dispatchers.Main){
                    messagesItem.discussionSignedUrl = url
                    // The position is looked up when the result arrives, not when the request
                    // started, because rows may have moved in between. For example, a message at
                    // index 4 that is now at index 5 refreshes row 5.
                    notifyItemChanged(messages.indexOf(messagesItem))
                }
            }
        }

    }

    companion object {
        /**
         * Maps a MIME type, or the key "offerType", to a pair of view types: first for another
         * sender's message, second for the viewer's own. For example, "image/png" from whoIam
         * gives 3, and from anyone else gives 2.
         */
        private val viewTypeMimeMap = mapOf(
            "text/plain" to Pair(0, 1),
            "image/jpeg" to Pair(2, 3),
            "image/png" to Pair(2, 3),
            "video/mp4" to Pair(4, 5),
            "video/x-matroska" to Pair(4, 5),
            "video/webm" to Pair(4, 5),
            "video/mpeg" to Pair(4, 5),
            "application/pdf" to Pair(6, 7),
            "text/csv" to Pair(8, 9),
            "offerType" to Pair(10,11)
        )

        /**
         * Binds the text and time parts that all message holders share. Text and time colours
         * follow isMine. Non-empty text is shown with web, email and phone auto-links plus
         * clickable coordinate spans, and empty text collapses the view. Both time views receive
         * the same formatted time; callers decide which of the two is visible. The adapter
         * parameter is used only to set the link colour.
         */
        private fun bindMessageText(
            adapter: ConversationDiscussionAdapter,
            tvDiscussionText: TextView,
            text: String?,
            tvDiscussionTime: TextView,
            tvDiscussionSeen: TextView,
            time: String?,
            context: Context,
            isMine: Boolean
        ) {

            if (isMine) {
                tvDiscussionText.setTextColor(context.getColor(R.color.textcolor))
                tvDiscussionTime.setTextColor(context.getColor(R.color.balck_60))
            } else {
                tvDiscussionText.setTextColor(context.getColor(R.color.white))
                tvDiscussionTime.setTextColor(context.getColor(R.color.light_text))
            }


            // The literal text "null" is treated like missing text and hides the view.
            if (text != null && text.isNotEmpty() && !text.equals("null")) {
                tvDiscussionText.visibility = View.VISIBLE
                tvDiscussionText.text = text
                // autoLinkMask only takes effect the next time text is set. That happens at the
                // final assignment below, where the coordinate spannable is set.
                tvDiscussionText.autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS
                // Ensure link clicks work
                tvDiscussionText.movementMethod = LinkMovementMethod.getInstance()
                tvDiscussionText.autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS
                //makes links clickable
                tvDiscussionText.movementMethod = LinkMovementMethod.getInstance()

                adapter.run {
                    if (isMine) {
                        // Own rows get a darker link colour and other rows a lighter one, matching
                        // the text colours set above.
                        tvDiscussionText.setLinkTextColor(Color.parseColor("#0060E0"))
                    } else {
                        tvDiscussionText.setLinkTextColor(Color.parseColor("#BBD8FF"))
                    }
                }

                val spannable = SpannableString(tvDiscussionText.text)
                // Matches a "latitude,longitude" pair: an optional minus, one to three integer
                // digits, a dot, at least three decimals, a comma, then an optional single
                // whitespace and the same number form. For example, "60.1699,24.9384" matches, but
                // "60.17,24.93" does not, because it has only two decimals.
                val pattern: Pattern = Pattern.compile("-?\\d{1,3}\\.\\d{3,},\\s?-?\\d{1,3}\\.\\d{3,}")
                val matcher: Matcher = pattern.matcher(tvDiscussionText.text)


                // Each match gets its own span over exactly that match's start and end, so several
                // coordinate pairs in one message are each clickable.
                while (matcher.find()) {
                    val matchStart = matcher.start()
                    val matchEnd = matcher.end()
                    val coordinates = matcher.group()

                    // Creating a ClickableSpan for each coordinate match
                    val clickableSpan = LocationClickableSpan(coordinates)
                    // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at
                    // either edge.
                    spannable.setSpan(clickableSpan, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // Setting the spannable here applies the auto-link mask as well, so the link and
                // coordinate spans end up in one text.
                tvDiscussionText.text = spannable
                tvDiscussionText.movementMethod = LinkMovementMethod.getInstance()

            } else {
                // GONE removes the text's space, so bubbles with only an attachment do not keep an
                // empty line.
                tvDiscussionText.visibility = View.GONE // Hide if empty
            }

            // A missing time or the text "null" blanks both time views, so a reused holder does
            // not keep an earlier message's time.
            if (time.isNullOrEmpty() || time == "null")
                run {
                    tvDiscussionTime.text = ""
                    tvDiscussionSeen.text = ""
                }
            else {
                // Both views receive the same text; the caller's visibility settings decide which
                // one the user sees.
                tvDiscussionTime.text = Utils.formatMessageTime(time)
                tvDiscussionSeen.text = Utils.formatMessageTime(time)
            }
        }
    }


    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * Resolves the layout number from the message. A messageType that is non-empty and not "null"
     * (in any case) takes the offer pair, whatever the attachment. Otherwise the attachment type
     * is used, and a message with no attachment counts as "text/plain". A MIME type missing from
     * the map falls back to the text pair. For example, an own message with a "video/webm"
     * attachment and no messageType gives pair (4, 5) and returns 5.
     */
    override fun getItemViewType(position: Int): Int {
        val messagesItem = messages[position]
        val sender2 = messagesItem.sender
        val isMine = whoIam == sender2
        val mimeType = messagesItem.attachment?.type ?: "text/plain"
        val offerType = messagesItem.messageType
        // The comparison ignores case, so "NULL" also counts as no message type.
        val mimeTypeWithPairs = if(!offerType.equals("null",true) && !offerType.isNullOrEmpty()){
            "offerType"
        }else{
            mimeType
        }

        // The result is always between 0 and 11, which are exactly the keys of the layout map in
        // onCreateViewHolder.
        return viewTypeMimeMap[mimeTypeWithPairs]?.let {
            if (isMine) it.second else it.first
        } ?: if (isMine) 1 else 0
    }

    /**
     * Fills a recycled holder for one position. Each branch sets every view it changes on each
     * bind, so nothing from an earlier message shows through. Each attachment branch also starts
     * the one-time signed link request the first time the message is bound with an attachment url.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        // A row ends a group when the next message has a different sender. The final message
        // always ends one.
        val isLastMessageInGroup = if (position == messages.size - 1) {
            // Last message overall
            true
        } else {
            // For example, senders A, A, B give false for position 0 and true for positions 1 and
            // 2, so only the last bubble of each run shows the tail image.
            messages[position].sender != messages[position + 1].sender
        }

        // Only the row at lastIndex shows the seen marker; with lastIndex -1 no row does.
        val showSeenText = position == lastIndex


        when (holder) {
            is TextMessageViewHolder -> {
                val messagesItem = messages[position]

                // Seen text logic
                if (showSeenText) holder.seenText.visibility = View.VISIBLE
                else holder.seenText.visibility = View.GONE

                val attachment = messagesItem.attachment
                // A text row can still carry an attachment whose type is text/plain or not in the
                // map. Such a row shows a filename box instead of a preview.
                if(attachment != null && !attachment.filename.isNullOrEmpty()){
                    holder.unloadAttachmentLayout.visibility = View.VISIBLE
                    // With an attachment the time moves from timeLabel to timeText; without one
                    // the visibility is swapped back below.
                    holder.timeLabel.visibility = View.GONE
                    holder.timeText.visibility = View.VISIBLE
                    holder.attachmentName.text = attachment.filename

                    // The integer given to DiscussionClickListener differs for each holder kind: 6
                    // here, 4 for images, 7 for video, 5 for PDF and 3 for CSV.
                    holder.unloadAttachmentLayout.setOnClickListener(
                        DiscussionClickListener(
                            6,
                            messagesItem,
                            holder
                        )
                    )

                    // The flag must not be null here, or `!!` throws. It is set before the request
                    // is launched, so the rebind that the request's own result triggers does not
                    // start a second request.
                    if (!messagesItem.discussionRequestSent!!) {
                        val url = attachment.url
                        if (url != null) {
                            messagesItem.discussionRequestSent = true
                            // The attachment url is only checked for presence; the request itself
                            // is built from the conversation id, sender and filename.
                            holder.adapter.setDiscussionUrl(messagesItem)
                        }
                    }

                }else{
                    holder.timeLabel.visibility = View.VISIBLE
                    holder.timeText.visibility = View.GONE
                    holder.unloadAttachmentLayout.visibility = View.GONE
                }

                // INVISIBLE keeps the tail image's space, so bubbles in a run stay lined up.
                if (isLastMessageInGroup) {
                    holder.lastInGroupImage.visibility = View.VISIBLE
                } else {
                    holder.lastInGroupImage.visibility = View.INVISIBLE
                }


                // Colours follow the holder's isOwnMessage, which onCreateViewHolder sets to true
                // for even view types.
                if(holder.isOwnMessage){
                    holder.timeLabel.setTextColor(holder.itemView.context.getColor(R.color.balck_60))
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.textcolor))
                }else{
                    holder.timeLabel.setTextColor(holder.itemView.context.getColor(R.color.light_text))
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.white))
                }

                // timeText is passed as the time view and timeLabel as the second time view, and
                // bindMessageText fills both with the same formatted time.
                bindMessageText(
                    holder.adapter,
                    holder.messageText,
                    messagesItem.message,
                    holder.timeText,
                    holder.timeLabel,
                    messagesItem.time,
                    holder.itemView.context,
                    holder.isOwnMessage
                )
            }

            is ImageMessageViewHolder -> {
                val messagesItem = messages[position]
                val isMine = holder.isOwnMessage

                if(isMine)
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.textcolor))
                else
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.white))

                val attachment = messagesItem.attachment
                // View types 2 and 3 come only from an attachment's type, so the attachment is
                // present for this holder.
                holder.attachmentName.text = "${attachment!!.filename}"

                // Seen text logic
                if (showSeenText) holder.seenText.visibility = View.VISIBLE
                else holder.seenText.visibility = View.GONE

                if (isLastMessageInGroup) {
                    holder.lastInGroupImage.visibility = View.VISIBLE
                } else {
                    holder.lastInGroupImage.visibility = View.INVISIBLE
                }

                bindMessageText(
                    holder.adapter,
                    holder.messageText,
                    messagesItem.message,
                    holder.timeText,
                    holder.timeLabel,
                    messagesItem.time,
                    holder.itemView.context,
                    isMine
                )

                val clickListener = DiscussionClickListener(
                    4,
                    messagesItem,
                    holder
                )
                holder.imageView.setOnClickListener(clickListener)
                // Same one-time link request as in the text branch; until it succeeds, the else
                // branch below runs.
                if (!messagesItem.discussionRequestSent!!) {
                    val url = messagesItem.attachment?.url
                    if (url != null) {
                        messagesItem.discussionRequestSent = true
                        holder.adapter.setDiscussionUrl(messagesItem)
                    }
                }

                if (!messagesItem.discussionSignedUrl.isNullOrEmpty()) {
                    // Runs once the signed link is on the item, normally in the rebind started by
                    // setDiscussionUrl. SIZE_ORIGINAL asks Glide for the full-size bitmap instead
                    // of one scaled to the view.
                    Glide.with(holder.itemView.context)
                        .asBitmap()
                        .load(messagesItem.discussionSignedUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .fitCenter()
                        .listener(object : RequestListener<Bitmap> {
                            // On failure the filename box is shown in place of the preview.
                            // Returning false lets Glide go on with its own failure handling on
                            // the target.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>,
                                isFirstResource: Boolean
                            ): Boolean {

                                holder.loadAttachmentLayout.visibility = View.GONE
                                holder.unloadAttachmentLayout.visibility = View.VISIBLE
                                holder.timeText.visibility = View.VISIBLE

                                return false
                            }

                            // On success the preview layout replaces the filename box, and the
                            // time view is hidden.
                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any?,
                                target: Target<Bitmap>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                holder.loadAttachmentLayout.visibility = View.VISIBLE
                                holder.unloadAttachmentLayout.visibility = View.GONE
                                holder.timeText.visibility = View.GONE

                                resource?.let {
                                    (holder.imageView as? ShapeableImageView)?.post {
                                        ZoomHelper.addZoomToTarget(
                                            holder.imageView,
                                            it
                                        )
                                    }
                                }

                                return false
                            }
                        })
                        .into(holder.imageView)
                } else {
                    // No link yet: drop a reused holder's image and go back to the layout's state.
                    Glide.with(holder.itemView.context).clear(holder.imageView)
                    // Both attachment layouts stay hidden until a link arrives, and only the time
                    // view shows.
                    holder.loadAttachmentLayout.visibility = View.GONE
                    holder.unloadAttachmentLayout.visibility = View.GONE
                    holder.timeText.visibility = View.VISIBLE
                }
            }

            is VideoMessageViewHolder -> {
                val messagesItem = messages[position]
                val isMine = holder.isOwnMessage
                val attachment = messagesItem.attachment
                // View types 4 and 5 also come only from an attachment type, so `!!` holds here.
                val autoAttachmentName = "${attachment!!.filename}"
                holder.attachmentName.text = autoAttachmentName
                if(isMine)
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.textcolor))
                else
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.white))

                if (isLastMessageInGroup) {
                    holder.lastInGroupImage.visibility = View.VISIBLE
                } else {
                    holder.lastInGroupImage.visibility = View.INVISIBLE
                }

                if (showSeenText) holder.seenText.visibility = View.VISIBLE
                else holder.seenText.visibility = View.GONE

                val messageText = messagesItem.message
                val time = messagesItem.time
                bindMessageText(
                    holder.adapter,
                    holder.messageText,
                    messageText,
                    holder.timeText,
                    holder.timeLabel,
                    time,
                    holder.itemView.context,
                    isMine
                )

                val clickListener = DiscussionClickListener(
                    7,
                    messagesItem,
                    holder
                )
                // The click listener sits on the loaded preview layout, which this branch only
                // makes visible once a preview bitmap is ready.
                holder.loadAttachmentLayout.setOnClickListener(clickListener)
                if (!messagesItem.discussionRequestSent!!) {
                    val url = messagesItem.attachment?.url
                    if (url != null) {
                        messagesItem.discussionRequestSent = true
                        holder.adapter.setDiscussionUrl(messagesItem)
                    }
                }


                // Without a signed link this branch changes no preview or layout visibility.
                if (!messagesItem.discussionSignedUrl.isNullOrEmpty()){
                    Glide.with(holder.itemView.context)
                        .asBitmap()
                        .load(messagesItem.discussionSignedUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) // Ensures full resolution
                        .fitCenter()
                        .listener(object :
                            RequestListener<Bitmap> {
                            // Unlike the image branch, a failed preview load leaves both layouts
                            // as they were.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false // Let Glide handle fallback
                            }

                            // The same swap as for images: the loaded layout is shown, the
                            // filename box and time are hidden, and ZoomHelper is given the bitmap
                            // after Glide has set it.
                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any,
                                target: Target<Bitmap>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                holder.loadAttachmentLayout.visibility = View.VISIBLE
                                holder.unloadAttachmentLayout.visibility = View.GONE
                                holder.timeText.visibility = View.GONE

                                resource?.let {
                                    (holder.videoPreview as? ShapeableImageView)?.post {
                                        ZoomHelper.addZoomToTarget(
                                            holder.videoPreview,
                                            it
                                        )
                                    }
                                }
                                return false
                            }
                        })
                        .into(holder.videoPreview) // Load into a preview ImageView
                }
            }

            is PDFMessageViewHolder -> {
                val messagesItem = messages[position]
                val isMine = holder.isOwnMessage

                if(isMine)
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.textcolor))
                else
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.white))

                val attachment = messagesItem.attachment
                // View types 6 and 7 come only from an attachment type, so the attachment is
                // present.
                holder.attachmentName.text = "${attachment!!.filename}"

                // Seen text logic
                if (showSeenText) holder.seenText.visibility = View.VISIBLE
                else holder.seenText.visibility = View.GONE

                if (isLastMessageInGroup) {
                    holder.lastInGroupImage.visibility = View.VISIBLE
                } else {
                    holder.lastInGroupImage.visibility = View.INVISIBLE
                }

                bindMessageText(
                    holder.adapter,
                    holder.messageText,
                    messagesItem.message,
                    holder.timeText,
                    holder.timeLabel,
                    messagesItem.time,
                    holder.itemView.context,
                    isMine
                )

                val clickListener = DiscussionClickListener(
                    5,
                    messagesItem,
                    holder
                )
                holder.pdfPreview.setOnClickListener(clickListener)
                if (!messagesItem.discussionRequestSent!!) {
                    val url = messagesItem.attachment?.url
                    if (url != null) {
                        messagesItem.discussionRequestSent = true
                        holder.adapter.setDiscussionUrl(messagesItem)
                    }
                }

                // The signed link stored by setDiscussionUrl decides whether a thumbnail is made.
                val url = messagesItem.discussionSignedUrl
                if (!url.isNullOrEmpty()) {
                    holder.pdfPreview.visibility = View.VISIBLE
                    val fileName = "${messagesItem.attachment!!.filename}"
                    // A new thread is started on every bind that has a link, including rebinds of
                    // the same row. It downloads under the attachment's filename and reports to a
                    // PdfThumbnailCallback that holds this holder.
                    Thread(
                        DownloadResultRunnable(
                            url,
                            PdfThumbnailCallback(holder),
                            holder.itemView.context,
                            fileName
                        )
                    ).start()

                } else {
                    // INVISIBLE keeps the preview's space while no link exists, and clearing the
                    // tag leaves a reused view with no tag.
                    holder.pdfPreview.visibility = View.INVISIBLE
                    holder.pdfPreview.setTag(null)

                }
            }

            is CSVMessageViewHolder -> {

                val messagesItem = messages[position]
                val isMine = holder.isOwnMessage

                if (isMine)
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.textcolor))
                else
                    holder.attachmentName.setTextColor(holder.itemView.context.getColor(R.color.white))

                val attachment = messagesItem.attachment
                // View types 8 and 9 come only from a "text/csv" attachment, so `!!` holds.
                holder.attachmentName.text = "${attachment!!.filename}"

                // Seen text logic
                if (showSeenText) holder.seenText.visibility = View.VISIBLE
                else holder.seenText.visibility = View.GONE

                if (isLastMessageInGroup) {
                    holder.lastInGroupImage.visibility = View.VISIBLE
                } else {
                    holder.lastInGroupImage.visibility = View.INVISIBLE
                }

                // The CSV holder has no timeLabel, so timeText is passed in both time positions
                // and receives the formatted time.
                bindMessageText(
                    holder.adapter,
                    holder.messageText,
                    messagesItem.message,
                    holder.timeText,
                    holder.timeText,
                    messagesItem.time,
                    holder.itemView.context,
                    isMine
                )

                val clickListener = DiscussionClickListener(
                    3,
                    messagesItem,
                    holder
                )
                // This branch draws no preview; the signed link is only stored on the item and the
                // row is rebound.
                holder.unloadAttachmentLayout.setOnClickListener(clickListener)
                if (!messagesItem.discussionRequestSent!!) {
                    val url = messagesItem.attachment?.url
                    if (url != null) {
                        messagesItem.discussionRequestSent = true
                        holder.adapter.setDiscussionUrl(messagesItem)
                    }
                }
            }

            is OfferMessageViewHolder -> {
                // Back to the layout's state (one padding on all sides), since a reused holder
                // may be collapsed by "noNeedtoShow" or still show an earlier offer icon.
                holder.itemView.visibility = View.VISIBLE
                // holder.padding holds the inflated top padding, so this puts back the same
                // padding on all four sides.
                holder.itemView.setPadding(holder.padding, holder.padding, holder.padding, holder.padding)
                holder.offerTypeText.visibility = View.VISIBLE
                holder.offerTypeImage.visibility = View.GONE

                val messagesItem = messages[position]

                // Seen text logic
                if (showSeenText) holder.seenText.visibility = View.VISIBLE
                else holder.seenText.visibility = View.GONE

                // Read through the holder's adapter at bind time, so the value reflects the
                // activity's current sellerId; a null id becomes the text "null".
                val sellerId = "${holder.adapter.activity.sellerId}"
                // isItemUserOwner is true when the signed-in user is not the seller, so each offer
                // text below is chosen from this and the message type.
                val isItemUserOwner = sellerId != Utility.getUuid()


                // The when expression below yields the text to show; some branches also show the
                // offer icon, which was hidden above.
                val offerType = messagesItem.messageType
                val offerDefaultString =
                    "Fiksuja kauppoja ei toistaiseksi voi tehdä sovelluksessa. Jatkaaksesi Fiksua kauppaa,\nsiirry selainversioon."

                // Any type not listed here, and the listed cases that go to offerDefaultString,
                // get the default text, and only that text gets the link span below.
                when (offerType) {
                    "suggestSaleCreated" -> {
                        if (isItemUserOwner) {
                            holder.offerTypeImage.setImageResource(R.drawable.ic_offer_icon)
                            holder.offerTypeImage.visibility = View.VISIBLE
                            "Olet lähettänyt myyjälle tarjouksen tehdä ajoneuvosta Fiksut kaupat.\n\nTarjous odottaa myyjän vastausta."
                        } else {
                            offerDefaultString
                        }
                    }

                    "purchaseOfferAccepted",
                    "suggestSaleAccepted" -> {
                        offerDefaultString
                    }

                    "purchaseOffer" -> {
                        if (isItemUserOwner) {
                            holder.offerTypeImage.setImageResource(R.drawable.ic_offer_icon)
                            holder.offerTypeImage.visibility = View.VISIBLE
                            "Tarjous odottaa myyjän vastausta."
                        } else {
                            offerDefaultString
                        }
                    }

                    "purchaseOfferDeclined" -> {
                        if (isItemUserOwner) {
                            "Myyjä on hylännyt tarjouksesi."
                        } else {
                            offerDefaultString
                        }
                    }

                    "sellerCounterOffer" -> {
                        if (isItemUserOwner) {
                            offerDefaultString
                        } else {
                            holder.offerTypeImage.setImageResource(R.drawable.ic_offer_icon)
                            holder.offerTypeImage.visibility = View.VISIBLE
                            "Tarjous odottaa ostajan vastausta."
                        }
                    }

                    "suggestSaleDeclined" -> {
                        if (isItemUserOwner) {
                            "Myyjä on hylännyt tarjouksesi."
                        } else {
                            "Olet hylännyt tarjouksen."
                        }
                    }

                    "noNeedtoShow" -> {
                        // A collapsed offer row also drops its padding and margins, so it takes no
                        // space in the list.
                        holder.itemView.setPadding(0, 0, 0, 0)
                        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        params.setMargins(
                            0,
                            0,
                            0,
                            0
                        )
                        holder.itemView.layoutParams = params
                        // The whole row is hidden, and the empty string then becomes its text.
                        holder.itemView.visibility = View.GONE
                        holder.offerTypeImage.visibility = View.GONE
                        holder.offerTypeText.visibility = View.GONE
                        ""
                    }

                    else -> {
                        offerDefaultString
                    }
                }.also {
                    // The comparison ignores case. Only the default text reaches the span branch;
                    // every other result is set as plain text.
                    if(it.equals(offerDefaultString, true)){
                        val spannableString = SpannableString(it)
                        val searchString = "siirry selainversioon."

                        // The search phrase is the tail of the default text, so startIndex is
                        // never -1 there, and endIndex equals the text's length.
                        val startIndex = it.indexOf(searchString)
                        val endIndex = startIndex + searchString.length

                        val clickableSpan = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // Opens the web conversation page for the activity's
                                // conversationUuid, read when the link is clicked, not when the
                                // row is bound.
                                Utility.openUrlInBrowser(holder.itemView.context, "${Url.messagesUrl}keskustelu/${holder.adapter.activity.conversationUuid}")
                            }

                            // The span keeps the base link drawing and then forces an underline
                            // and a fixed blue colour, whatever link colour the TextView has.
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.isUnderlineText = true // Make sure it's underlined
                                ds.color =
                                    Color.parseColor("#0060E0")
                            }
                        }
                        spannableString.run {
                            setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        holder.offerTypeText.run {
                            text = spannableString
                            movementMethod = LinkMovementMethod.getInstance()
                            highlightColor = Color.TRANSPARENT  // Optional: prevents highlight color on click
                        }
                    }else{
                        // Plain text also replaces any spannable left from an earlier bind of a
                        // reused holder.
                        holder.offerTypeText.text = it
                    }

                }
            }
        }
    }

    /**
     * Inflates the layout for the view type and wraps it in the matching holder. Each pair of view
     * types shares one holder class and differs only in isOwnMessage and the layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layouts = mapOf(
            0 to R.layout.view_type_text_left,
            1 to R.layout.view_type_text_right,
            2 to R.layout.view_type_image_left,
            3 to R.layout.view_type_image_right,
            4 to R.layout.view_type_video_left,
            5 to R.layout.view_type_video_right,
            6 to R.layout.view_type_pdf_left,
            7 to R.layout.view_type_pdf_right,
            8 to R.layout.view_type_csv_left,
            9 to R.layout.view_type_csv_right,
            10 to R.layout.view_offer_type,
            11 to R.layout.view_offer_type,
        )

        // getItemViewType only returns keys of this map, so `!!` does not throw for types it
        // produced.
        val view = LayoutInflater.from(parent.context)
            .inflate(layouts[viewType]!!, parent, false)

        // The even view types are the first member of each pair in viewTypeMimeMap, the one chosen
        // when the sender differs from whoIam.
        if(viewType == 0 || viewType == 2 || viewType == 4 || viewType == 6 || viewType == 8){
            hasDiscussionTypes = true
        }

        return when (viewType) {
            // isOwnMessage is true for the even view type of each pair.
            0, 1 -> TextMessageViewHolder(view, this, isOwnMessage = viewType == 0)
            2, 3 -> ImageMessageViewHolder(view, this, isOwnMessage = viewType == 2)
            4, 5 -> VideoMessageViewHolder(view, this, isOwnMessage = viewType == 4)
            6, 7 -> PDFMessageViewHolder(view, this, isOwnMessage = viewType == 6)
            8, 9 -> CSVMessageViewHolder(view, this, isOwnMessage = viewType == 8)
            // Both offer view types use the same layout and holder; the holder has no
            // isOwnMessage.
            10,11 -> OfferMessageViewHolder(view,this)
            else -> TextMessageViewHolder(view, this, isOwnMessage = viewType == 0)
        }
    }

    /**
     * The holder keeps the adapter so that binding can start setDiscussionUrl and read the
     * activity. The views are looked up once, when the holder is created.
     */
    class TextMessageViewHolder(
        itemView: View,
        val adapter: ConversationDiscussionAdapter,
        val isOwnMessage: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        val lastInGroupImage: ImageView = itemView.findViewById(R.id.imgLastInGroup)
        val messageText: TextView = itemView.findViewById(R.id.tvDiscussionText)
        val timeText: TextView = itemView.findViewById(R.id.tvDiscussionTime)
        val timeLabel: TextView = itemView.findViewById(R.id.timeText)
        val seenText: TextView = itemView.findViewById(R.id.tvDiscussionSeen)
        val attachmentName: TextView = itemView.findViewById(R.id.tvAttachmentName)
        val unloadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlUnlloadAttachmentView)

        companion object {
            const val defaultIndex = 0
        }
    }

    /**
     * Besides the text views, this holder keeps two layouts that are switched in turn: the loaded
     * preview and the unloaded filename box.
     */
    class ImageMessageViewHolder(
        itemView: View,
        val adapter: ConversationDiscussionAdapter,
        val isOwnMessage: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        val lastInGroupImage: ImageView = itemView.findViewById(R.id.imgLastInGroup)
        val imageView: ShapeableImageView = itemView.findViewById(R.id.imgDiscussionImage)
        val messageText: TextView = itemView.findViewById(R.id.tvDiscussionText)
        val timeText: TextView = itemView.findViewById(R.id.tvDiscussionTime)
        val timeLabel: TextView = itemView.findViewById(R.id.timeText)
        val seenText: TextView = itemView.findViewById(R.id.tvDiscussionSeen)
        val loadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlLoadAttachmentview)
        val unloadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlUnlloadAttachmentView)
        val attachmentName: TextView = itemView.findViewById(R.id.tvAttachmentName)

        companion object {
            const val defaultIndex = 0
        }
    }

    /**
     * The video preview shows a still bitmap, loaded through Glide as a bitmap, not a playing
     * video.
     */
    class VideoMessageViewHolder(
        itemView: View,
        val adapter: ConversationDiscussionAdapter,
        val isOwnMessage: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        val videoPreview: ShapeableImageView = itemView.findViewById(R.id.imgDiscussionVideo)
        val messageText: TextView = itemView.findViewById(R.id.tvDiscussionText)
        val timeText: TextView = itemView.findViewById(R.id.tvDiscussionTime)
        val loadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlLoadAttachmentview)
        val unloadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlUnlloadAttachmentView)
        val lastInGroupImage: ImageView = itemView.findViewById(R.id.imgLastInGroup)
        val attachmentName: TextView = itemView.findViewById(R.id.tvAttachmentName)
        val timeLabel: TextView = itemView.findViewById(R.id.timeText)
        val seenText: TextView = itemView.findViewById(R.id.tvDiscussionSeen)

        companion object {
            const val defaultIndex = 0
        }
    }

    /**
     * pdfPreview is the thumbnail view, and the bind code hides or shows it depending on whether a
     * signed link exists.
     */
    class PDFMessageViewHolder(
        itemView: View,
        val adapter: ConversationDiscussionAdapter,
        val isOwnMessage: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        val pdfPreview: ShapeableImageView = itemView.findViewById(R.id.pdfAttachmentPreview)
        val messageText: TextView = itemView.findViewById(R.id.tvDiscussionText)
        val timeText: TextView = itemView.findViewById(R.id.tvDiscussionTime)
        val loadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlLoadAttachmentview)
        val unloadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlUnlloadAttachmentView)
        val attachmentName: TextView = itemView.findViewById(R.id.tvAttachmentName)
        val lastInGroupImage: ImageView = itemView.findViewById(R.id.imgLastInGroup)
        val timeLabel: TextView = itemView.findViewById(R.id.timeText)
        val seenText: TextView = itemView.findViewById(R.id.tvDiscussionSeen)

        companion object {
            const val defaultIndex = 0
        }
    }

    /**
     * This holder has no timeLabel and no preview views, so its bind uses timeText for both time
     * roles.
     */
    class CSVMessageViewHolder(
        itemView: View,
        val adapter: ConversationDiscussionAdapter,
        val isOwnMessage: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        val messageText: TextView = itemView.findViewById(R.id.tvDiscussionText)
        val timeText: TextView = itemView.findViewById(R.id.tvDiscussionTime)
        val unloadAttachmentLayout: RelativeLayout = itemView.findViewById(R.id.rlUnlloadAttachmentView)
        val attachmentName: TextView = itemView.findViewById(R.id.tvAttachmentName)
        val lastInGroupImage: ImageView = itemView.findViewById(R.id.imgLastInGroup)
        val seenText: TextView = itemView.findViewById(R.id.tvDiscussionSeen)

        companion object {
            const val defaultIndex = 0
        }
    }

    /**
     * Offer rows use one layout for both view types, and the bind code sets visibility and padding
     * on the row itself.
     */
    class OfferMessageViewHolder(itemView: View,
                                 val adapter: ConversationDiscussionAdapter) : RecyclerView.ViewHolder(itemView) {
        val layout: LinearLayout = itemView.findViewById(R.id.llOfferTypeView)

        val offerTypeText: TextView = itemView.findViewById(R.id.tvOfferType)
        val offerTypeImage: ImageView = itemView.findViewById(R.id.imgOfferType)
        val seenText: TextView = itemView.findViewById(R.id.tvDiscussionSeen)
        /**
         * Captured once from the inflated layout, before any bind changes the padding, so it can
         * restore the row after "noNeedtoShow" collapsed it.
         */
        val padding = itemView.paddingTop
    }
}
