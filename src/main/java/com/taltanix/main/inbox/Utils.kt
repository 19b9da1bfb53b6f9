package com.taltanix.main.inbox

import android.content.Context
import android.net.Uri
import com.taltanix.main.inbox.model.Attachment
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.main.inbox.model.MessagesItem
import com.taltanix.util.Utility
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.io.use
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared inbox state. inboxItemsMain is replaced on every parseInboxItems call and read by
 * containsAdId.
 */
object Utils {

    lateinit var blockUserList: HashMap<Any, Any>

    fun parseInboxItems(context: Context, details: JSONArray): ArrayList<BeanMainInboxItem> {
        val items = ArrayList<BeanMainInboxItem>()

        try {
            val jsonArray = details

            // whoIam is decided per conversation by comparing its ownerUuid with Utility.uuid. It
            // is then stamped on every message of that conversation.
            for (i in 0 until jsonArray.length()) {
                // Determine whoIam based on ownerUuid
                val whoIam =
                    if (Utility.getUuid() == jsonArray.getJSONObject(i).optString("ownerUuid", "")) {
                        "owner"
                    } else {
                        "contactor"
                    }

                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject != null) {
                    val inboxItem = parseInboxItem(whoIam, jsonObject)
                    items.add(inboxItem)
                }
            }
        } catch (e: JSONException) {
            e.message
        }
        // This runs even after a JSONException. A bad entry ends the loop, and the items parsed
        // before it are still stored and returned.
        inboxItemsMain = items
        return items
    }

    fun parseInboxItem(whoIam: String, details: JSONObject): BeanMainInboxItem {

        // Parse messages
        hideSupersededMessages(details)

        // A missing, null or empty "messages" array all give an empty list.
        val messages = details.optJSONArray("messages")?.let { messagesArray ->
            if (messagesArray.length() > 0) {
                parseMessages(messagesArray, whoIam)
            } else {
                emptyList<MessagesItem>()
            }
        } ?: emptyList<MessagesItem>()

        var jsonObjectAdInfo: JSONObject? = null
        // The explicit NULL check lets "adInfo": null count as absent. A value that is not an
        // object makes getJSONObject throw, which ends the loop in parseInboxItems.
        if (details.has("adInfo") && details.get("adInfo") != JSONObject.NULL) {
            jsonObjectAdInfo = details.getJSONObject("adInfo")
        }

        var adImage = ""

        var adStatus = ""
        jsonObjectAdInfo?.let {
            if (it.has("adImage") && it.get("adImage") != JSONObject.NULL) {
                adImage = it.getString("adImage")
            }

            if (it.has("adStatus") && it.get("adStatus") != JSONObject.NULL) {
                adStatus = it.getString("adStatus")
            }
        }
        var isVerified = false
        jsonObjectAdInfo?.let {
            if (it.has("isVerified") && it.get("isVerified") != JSONObject.NULL) {
                isVerified = it.getBoolean("isVerified")
            }
        }

        val isLoggedInUserDealer = details.optBoolean("isLoggedInUserDealer", false)
        val isOpponentUserDealer = details.optBoolean("isOpponentUserDealer", false)
        val id = details.optInt("id", 0)
        val alias = details.optString("alias", "Unknown")
        val opponentUserName = details.optString("opponentUserName", "Unknown")
        val uri = details.optString("uri", "")
        val subjectTitle = details.optString("subjectTitle", "No Subject")
        val contactorId = details.optInt("contactorId", 0)
        val ownerUuid = details.optString("ownerUuid", "")
        val unread = details.optInt("unread", 0)
        val ownerId = details.optInt("ownerId", 0)
        val subjectType = details.optString("subjectType", "")
        val deletedByUserid = details.optString("deletedByUserid")
        val conversationUuid = details.optString("conversationUuid", "")
        val deletedByUserUuid = details.optString("deletedByUserUuid")
        val contactorUuid = details.optString("contactorUuid", "")
        val isConversationBlocked = details.optBoolean("isConversationBlocked", false)
        val status = details.optString("status", "")
        val isInboxItemChecked = details.optBoolean("isInboxItemChecked", false)
        val isInboxPicRequestSent = details.optBoolean("isInboxPicRequestSent", false)


        // Each answer pops the most recent pending suggestion. Answered suggestions were already
        // renamed above, so in practice only suggestions after the last answer reach the stack.
        // Example: created, accepted, created becomes noNeedtoShow, accepted, created. One
        // suggestion is left, so the sale counts as active.
        val suggestSaleStack = ArrayList<MessagesItem>()

        messages.forEach { it ->
            if (it.messageType == "suggestSaleCreated") {
                suggestSaleStack.add(it)
            } else if (it.messageType == "suggestSaleAccepted" || it.messageType == "suggestSaleDeclined") {
                if (suggestSaleStack.isNotEmpty()) {
                    suggestSaleStack.removeLast()
                }
            }
        }

        val subjectHasActiveSuggestSale = suggestSaleStack.isNotEmpty()

        return BeanMainInboxItem(
            isInboxItemChecked = isInboxItemChecked,
            inboxPic = adImage,
            isInboxPicRequestSent = isInboxPicRequestSent,
            isOpponentUserDealer = isOpponentUserDealer,
            isLoggedInUserDealer = isLoggedInUserDealer,
            contactorId = contactorId,
            ownerUuid = ownerUuid,
            unread = unread,
            subjectTitle = subjectTitle,
            ownerId = ownerId,
            uri = uri,
            subjectType = subjectType,
            deletedByUserid = deletedByUserid,
            conversationUuid = conversationUuid,
            deletedByUserUuid = deletedByUserUuid,
            contactorUuid = contactorUuid,
            alias = alias,
            opponentUserName = opponentUserName,
            messages = messages,
            id = id, isConversationBlocked = isConversationBlocked,
            status = status, isVerified = isVerified, adStatus = adStatus, isOfferPending = subjectHasActiveSuggestSale
        )
    }

    fun parseMessages(jsonArrayMessages: JSONArray, whoIam: String): ArrayList<MessagesItem> {
        val messages = ArrayList<MessagesItem>()

        for (i in 0 until jsonArrayMessages.length()) {

            val jsonObjectMessage = jsonArrayMessages.getJSONObject(i)
            if (jsonObjectMessage != null) {

                val messageUuid = jsonObjectMessage.optString("messageUuid", "")
                val sender = jsonObjectMessage.optString("sender", "")
                val time = jsonObjectMessage.optString("time", "")
                val message = jsonObjectMessage.optString("message", "")
                val seen = jsonObjectMessage.optString("seen", "")
                val messageType = jsonObjectMessage.optString("messageType", "")

                // Handle null value for attachment

                val jsonObjectAttachment = jsonObjectMessage.optJSONObject("attachment")
                val attachment = jsonObjectAttachment?.let {
                    Attachment(
                        filename = it.optString("filename", ""),
                        type = it.optString("type", ""),
                        url = it.optString("url", "")
                    )
                }

                val messagesItem = MessagesItem(
                    messageUuid = messageUuid,
                    attachment = attachment,
                    messageType = messageType,
                    sender = sender,
                    time = time,
                    message = message,
                    seen = seen,
                    messageBelongToMe = whoIam
                )
                messages.add(messagesItem)
            }
        }
        return messages
    }

    // Marks offers that were later answered (accepted or declined) as "noNeedtoShow"
    fun hideSupersededMessages(inboxItem: JSONObject) {

        try {
            // When "messages" is missing or not an array, the item is left unchanged.
            if (!inboxItem.has("messages")) {
                println("Error: 'messages' key not found in the JSON.")
                return
            }

            val messages = inboxItem.optJSONArray("messages") ?: run {
                println("Error: 'messages' is not a valid JSON array.")
                return
            }

            val offerStack = mutableListOf<Int>() // Stores indices of offers to be updated

            for (i in 0 until messages.length()) {
                val message = messages.optJSONObject(i)
                if (message == null) {
                    println("Warning: Message at index $i is not a valid JSON object.")
                    continue // Skip this message
                }

                val messageType = message.optString("messageType", "")

                when (messageType) {
                    "purchaseOffer", "suggestSaleCreated" -> {
                        offerStack.add(i) // Store index of the offer
                    }

                    "purchaseOfferAccepted", "suggestSaleDeclined", "purchaseOfferDeclined", "suggestSaleAccepted" -> {
                        // Update all corresponding offers to "noNeedtoShow"
                        offerStack.forEach { index ->
                            try {
                                val offer = messages.getJSONObject(index)
                                offer.put(
                                    "messageType",
                                    "noNeedtoShow"
                                ) // Update in JSONArray
                            } catch (e: Exception) {
                                println("Error updating messageType at index $index: ${e.message}")
                            }
                        }
                        offerStack.clear() // Reset stack
                    }
                }
            }
        } catch (e: Exception) {
            println("Unexpected error while processing messages: ${e.message}")
        }
    }

    var inboxItemsMain: ArrayList<BeanMainInboxItem>? = null

    /**
     * The name has one-second resolution, so two calls within the same second return the same
     * path. Only a File object is made; nothing is created on disk.
     */
    fun createTempJpegFile(context: Context): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val prefix = "AN_JPG_${timeStamp}_"
        val cacheDir = context.cacheDir
        return File(cacheDir, "$prefix.jpg")
    }

    fun createTempVideoFile(context: Context): File {
        // Get the current time
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

        // Specify the prefix for the file name
        val prefix = "AN_VIDEO_${timeStamp}_"

        // Get the cache directory
        val cacheDir = context.cacheDir

        // Create a temporary file for the video in the cache directory
        return File(cacheDir, "$prefix.mp4")
    }


    // Function to format date into the desired UTC format
    fun formatUtcTimestamp(date: Date): String {
        // The zone is forced to UTC so that the literal 'Z' in the pattern is true.
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        utcFormat.timeZone = TimeZone.getTimeZone("UTC") // Ensure it's in UTC
        return utcFormat.format(date)
    }

    /**
     * Instant.parse accepts only ISO-8601 instants such as "2024-01-28T12:09:00Z" and throws
     * DateTimeParseException otherwise. Today and yesterday are judged by calendar date in the
     * device zone, not by a 24-hour window.
     */
    fun formatMessageTime(timestamp: String): String {
        val zoneId = ZoneId.systemDefault()  // Get system default time zone
        val formatterTime = DateTimeFormatter.ofPattern("H:mm", Locale("fi"))  // For today messages
        val formatterYesterday = DateTimeFormatter.ofPattern("'Eilen' H:mm", Locale("fi"))  // "Eilen"
        val formatterDateTime = DateTimeFormatter.ofPattern("E d.M. 'klo' H:mm", Locale("fi"))  // For current year
        val formatterFullDate = DateTimeFormatter.ofPattern("d.M.yyyy 'klo' H:mm", Locale("fi"))  // For older years

        val messageTime = Instant.parse(timestamp).atZone(zoneId)  // Convert timestamp to ZonedDateTime
        val now = ZonedDateTime.now(zoneId)  // Get current date and time

        return when {
            messageTime.toLocalDate().isEqual(now.toLocalDate()) -> {
                // Today: "XX:XX"
                messageTime.format(formatterTime)
            }
            messageTime.toLocalDate().isEqual(now.toLocalDate().minusDays(1)) -> {
                // Yesterday: "Eilen XX:XX"
                messageTime.format(formatterYesterday)
            }
            messageTime.year == now.year -> {
                // Current year: "Ti 28.1. klo 14:09"
                messageTime.format(formatterDateTime)
            }
            else -> {
                // Older years: "28.1.2024 klo 14:09"
                messageTime.format(formatterFullDate)
            }
        }
    }

    /**
     * Any failure or a null descriptor yields 0, so 0 does not tell an empty file from an
     * unreadable one. statSize is -1 when the size is unknown.
     */
    fun getFileSize(context: Context, uri: Uri): Long {
        try {
            val fileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            return fileDescriptor?.use {
                it.statSize
            } ?: 0L
        } catch (e: Exception) {
            e.message
            return 0L
        }
    }

    /**
     * This returns the sum of "unread" over all conversations. As a side effect it replaces
     * Utility historyItems with the conversation UUIDs in array order. A missing "unread" or
     * "conversationUuid" throws JSONException to the caller.
     */
    fun countUnreadMessages(conversations: JSONArray): Int {
        var readMessageCount = 0

        Utility.historyItems = ArrayList<String>()
        Utility.historyItems.clear()

        for (i in 0 until conversations.length()) {
            val conversation = conversations.getJSONObject(i)
            readMessageCount += conversation.getInt("unread") // Access "unread"
            // Access "conversationUuid"
            Utility.historyItems.add(conversation.getString("conversationUuid"))
        }
        return readMessageCount
    }

    fun containsAdId(adId: String): Boolean {

        if (inboxItemsMain == null) {
            inboxItemsMain = ArrayList()
        }
        // The ad id is matched against the last path segment of each item's uri, ignoring case;
        // "x/y/ABC" matches "abc". This returns true only when more than one item matches, so a
        // single match gives false.
        return inboxItemsMain.orEmpty().count {
            adId.equals(it.uri?.split("/")?.last(), ignoreCase = true)
        } > 1
    }
}
