/*
 * Runs a single chat screen: message list, text input with one pending attachment, an add menu and
 * a blocked state. onCreate takes one of two paths: a parcelled inbox_item sets up the adapter,
 * view model observers, buttons and back handling at once, while a bare conversationUuid loads the
 * conversation and populateChatHeader then restarts the activity with the loaded item. Picked
 * files and camera shots reach pendingMessage through the result launchers, and sendMessage
 * consumes it when handing the message to ChatViewModel, whose LiveData refreshes the adapter.
 * Network tasks run on IO coroutines and return to the main thread for UI work.
 */
package com.taltanix.main.inbox.activitys

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.taltanix.main.MyApplication
import com.taltanix.main.inbox.Utils
import com.taltanix.main.inbox.launchFileViewerActivity
import com.taltanix.main.inbox.adapter.ConversationDiscussionAdapter
import com.taltanix.main.inbox.model.Attachment
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.main.inbox.model.ChatViewModel
import com.taltanix.main.inbox.model.MessagesItem
import com.taltanix.util.ApiInterface
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import com.garvolix.taltanix.R
import com.rey.material.R as MaterialR
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ConversationDiscussionActivity : AppCompatActivity() {

    companion object {
        const val NONE_CODE = 0
    }

    /**
     * The conversation on screen, read from the inbox_item extra and handed back to the caller on
     * back. When the screen was opened by uuid it stays null until the conversation has been
     * loaded.
     */
    internal var inboxItem: BeanMainInboxItem? = null

    internal lateinit var chatViewModel: ChatViewModel

    /**
     * Returned to the caller as the isModifcation extra when the screen closes through the back
     * callback.
     */
    internal var isSending = false
    /**
     * Used in request URLs and in loadMessages. While it is empty, onCreate does not load messages
     * from the server.
     */
    internal var conversationUuid = ""
    /**
     * The sender value of outgoing messages and a loadMessages argument. It comes from the
     * userRole extra, which populateChatHeader fills with owner or contactor when it restarts the
     * screen.
     */
    internal var userRole: String = ""

    internal lateinit var conversationNavView: ConversationNavView
    internal lateinit var recyclerView: RecyclerView
    internal lateinit var editTxtmessage: EditText
    internal lateinit var llSelectedFileView: LinearLayout
    internal lateinit var llBlockUserview: LinearLayout

    /** The attachment waiting to go out with the next message. */
    internal var pendingMessage = MessagesItem()
    /**
     * Kept between launchCameraCapture and the camera result, so the result handler can find the
     * file the camera wrote to.
     */
    internal var cameraImageUri: Uri? = null
    /**
     * These three are filled by populateChatHeader; otherUserId is the id checked against the
     * block list in updateInboxState.
     */
    internal var sellerId = ""
    internal var otherUserId = ""
    internal var contactId = ""

    /**
     * All three launchers are registered in onCreate on every path, because
     * registerForActivityResult must run before the activity is started.
     */
    internal lateinit var filePickerLauncher: ActivityResultLauncher<Intent>
    internal lateinit var galleryLauncher: ActivityResultLauncher<Intent>
    internal lateinit var cameraLauncher: ActivityResultLauncher<Intent>

    /**
     * Set only on the inbox_item path, so populateChatHeader uses isInitialized to tell that path
     * from the uuid path.
     */
    internal lateinit var chatAdapter: ConversationDiscussionAdapter

    internal lateinit var fabContainer: View

    /**
     * Shared with the back callback: while true, back closes the menu instead of leaving the
     * screen.
     */
    internal var isFabMenuOpen = false

    /**
     * Reports the conversation as seen, passing the sender of the last message as the id query
     * parameter.
     */
    class MessageSeenTask(
        private val activity: ConversationDiscussionActivity
    ) {
        private lateinit var pDialog: Dialog

        fun execute() {
            pDialog = Dialog(activity, MaterialR.style.Material_App)
            pDialog.setContentView(R.layout.transloading)
            pDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            pDialog.setCancelable(false)

            // The scope is not bound to the activity's lifecycle, so the request keeps running
            // after the back callback finishes the screen.
            CoroutineScope(Dispatchers.IO).launch {
                try {

                    // With messages [a, b], the id is b's sender. A null or empty list throws
                    // here, inside the try, so the error is only printed and no request is sent.
                    val url = "${Url.internalApiUrl}inbox/conversations/${activity.inboxItem!!.conversationUuid}/message-seen?id=${activity.inboxItem!!.messages!![activity.inboxItem!!.messages!!.size - 1]!!.sender}"


                    RestClient(url).fetchJsonObject()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val result = JSONObject()
                withContext(Dispatchers.Main) {
                    seenFinished(result)
                }
            }
        }

        private fun seenFinished(result: JSONObject) {

        }
    }


    /**
     * Registered only on the inbox_item path; onDestroy checks isInitialized before removing it.
     */
    private lateinit var backPressedCallback: OnBackPressedCallback

    private fun setupBackPressedCallback() {
        backPressedCallback = ConversationBackPressedCallback(this)
        // Passing the activity as lifecycle owner means the callback handles back only while the
        // activity is at least started.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)

        // 2. Prepare the data
        val primaryText = "Conversation"
        val secondaryText = "We missed you at the championship, htÃŸhed."

        // 3. Initialize and inflate your custom layout
        conversationNavView = ConversationNavView(this).apply {
            inflate(primaryText, secondaryText)
        }

        // 4. Set the custom view as the activity's title and enable the custom callback
        supportActionBar?.apply {
            customView = conversationNavView
            displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        }

        // Routing through the dispatcher runs the same back callback, so closing by this button
        // also returns the result to the caller.
        conversationNavView.setOnNotificationClickListener {
            Toast.makeText(this@ConversationDiscussionActivity, "Back button clicked!", Toast.LENGTH_SHORT).show()
            onBackPressedDispatcher.onBackPressed()
        }
        conversationNavView.findViewById<ImageView>(R.id.imgChatMoreOption)
            .setOnClickListener(ConversationDiscussionClickListener(this, 0))

        recyclerView = findViewById(R.id.recylerViewConversationDiscussion)
        editTxtmessage = findViewById(R.id.sendMessageEditText)
        llSelectedFileView = findViewById(R.id.llSelectedFileView)
        llBlockUserview = findViewById(R.id.llBlockUserview)
        // The unblock button is wired on both paths, because the block row can be shown on either.
        findViewById<View>(R.id.btnUnblockUser).setOnClickListener(ConversationDiscussionClickListener(this, 10))
        editTxtmessage.addTextChangedListener(ActionbarTextWatcher(this))
        editTxtmessage.setOnTouchListener(TouchDisallowListener())

        // Documents, gallery pictures and camera shots come back through the result handler
        filePickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ConversationDiscussionResultHandler(this, 0)
        )
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ConversationDiscussionResultHandler(this, 1)
        )
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ConversationDiscussionResultHandler(this, 2)
        )


        // Two entry paths: a parcelled inbox item, or only a conversation uuid. With neither
        // extra, no list, buttons or back handling are set up.
        if (intent.hasExtra("inbox_item")) {

            inboxItem = intent.getParcelableExtra<BeanMainInboxItem>("inbox_item")

            setupBackPressedCallback()

            val sendBtn = findViewById<ImageButton>(R.id.btnSend)
            val addBtn = findViewById<ImageButton>(R.id.btnAdd)
            val sendAttachmentButton = findViewById<ImageButton>(R.id.sendAttachmentButton)


            sendAttachmentButton.setOnClickListener(ConversationDiscussionClickListener(this, 4))

            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recyclerView.setHasFixedSize(true)

            // A null uuid on the item becomes an empty string, which later skips the server load.
            inboxItem?.let {
                conversationUuid = it.conversationUuid.orEmpty()
            }
            chatAdapter = ConversationDiscussionAdapter(this@ConversationDiscussionActivity, inboxItem, this.lifecycle)
            recyclerView.adapter = chatAdapter

            // Tapping an attachment opens its local file; attachments without a localPath do
            // nothing.
            chatAdapter.onItemClicked = { attachment ->

                attachment.localPath?.let {
                    launchFileViewerActivity(this, it)
                }


            }


            // Use ViewModelProvider to get an instance of the ViewModel
            chatViewModel = ViewModelProvider(this)[ChatViewModel::class.java]

            // Each emission replaces the adapter list with a copy and scrolls to the last message.
            // For example, three messages scroll to position 2; an empty list causes no scroll.
            chatViewModel.messages.observe(this) { newMessages ->
                chatAdapter.messages = ArrayList(newMessages)
                if (chatAdapter.itemCount > 0) {
                    recyclerView.smoothScrollToPosition(chatAdapter.itemCount - 1)
                }
            }

            chatViewModel.error.observe(this) { errorMessage ->
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }

            // Initialize the list with messages
            chatAdapter.messages = ArrayList(inboxItem?.messages.orEmpty().filterNotNull())
            if (chatAdapter.itemCount > 0) {
                recyclerView.smoothScrollToPosition(chatAdapter.itemCount - 1)
            }

            userRole = intent.getStringExtra("userRole") ?: ""
            // Both the uuid and the role are needed; if either is empty, only the parcelled
            // messages are shown.
            if (conversationUuid.toString().isNotEmpty() && userRole.isNotEmpty()) {
                chatViewModel.loadMessages(this, conversationUuid, userRole)

            }


            // The click checks the text for personal details before sendMessage runs
            sendBtn.setOnClickListener(ConversationDiscussionClickListener(this, 3))

            // One state shared by the add, fab, file and image listeners, because their lambdas
            // all capture this local. It starts empty, so the first tap sets it to Add, the next
            // to Close, and then it alternates.
            var toggleBar = ""

            fabContainer = findViewById(R.id.fab_container)
            val fab = findViewById<FloatingActionButton>(R.id.fab)
            val fabFile = findViewById<FloatingActionButton>(R.id.fab2)
            val fabImage = findViewById<FloatingActionButton>(R.id.fab3)

            // Has an effect only while the menu is open, because collapse checks isFabMenuOpen.
            collapse(this, fabContainer, fabFile, fabImage, fab, fab, fab)
            addBtn.setOnClickListener {

                collapse(this, fabContainer, fabFile, fabImage, fab, fab, fab)
                // animateIcon reads the old value before the toggle below, so the icon follows the
                // state from before the tap.
                animateIcon(fab, toggleBar)
                toggleBar = if (toggleBar == "Add") "Close" else "Add"
            }


            fab.setOnClickListener {
                animateIcon(fab, toggleBar)
                toggleBar = if (toggleBar == "Add") "Close" else "Add"
            }


            fabFile.setOnClickListener {
                // The file button passes a non-image type, so showPickImagePopup sends it to the
                // document branch rather than the camera and gallery choice.
                showPickImagePopup(definition = "*/*")
                collapse(this, fabContainer, fabFile, fabImage, fab, fab, fab)

                animateIcon(fab, toggleBar)
                toggleBar = if (toggleBar == "Add") "Close" else "Add"
            }

            fabImage.setOnClickListener {
                showPickImagePopup(definition = "image/*")
                collapse(this, fabContainer, fabFile, fabImage, fab, fab, fab)

                animateIcon(fab, toggleBar)
                toggleBar = if (toggleBar == "Add") "Close" else "Add"
            }


            // A null unread count counts as zero, so the seen request goes out only for
            // conversations with unread messages.
            if ((inboxItem!!.unread ?: 0) > 0) {

                MessageSeenTask(this).execute()

            }

            populateChatHeader()

        } else if (intent.hasExtra("conversationUuid")) {
            // Opened by uuid: the conversation is fetched first
            conversationUuid = intent.getStringExtra("conversationUuid").orEmpty()
            GetConversationData(this).execute()
        }
    }

    /**
     * The sending copy of the message carries the typed text and any pending attachment. The
     * field and the attachment row are cleared once it is handed to the view model.
     */
    internal fun sendMessage() {
        // tempId is a random UUID, so the message has an id before the server answers.
        val tempId = UUID.randomUUID().toString()
        // Device time in UTC, in the same form the server uses for message times.
        val getModifiedDate = Utils.formatUtcTimestamp(Date())


        val newMessage = MessagesItem(
            messageUuid = tempId,
            attachment = pendingMessage.attachment,
            sender = userRole,
            message = "${editTxtmessage.text}",
            time = getModifiedDate,
            isSendAttachment = pendingMessage.isSendAttachment
        )


        // The view model sends the message; the input is reset right after, without waiting for
        // the server's answer.
        chatViewModel.sendMessage(this, conversationUuid, newMessage)


        editTxtmessage.setText("")
        // A fresh item has no attachment, so the next send carries only text unless another file
        // is picked.
        pendingMessage = MessagesItem()
        llSelectedFileView.removeAllViews()
        llSelectedFileView.visibility = View.GONE
    }

    /**
     * Keeps the picked file as the pending attachment and lists it above the input; tapping the
     * row drops it again.
     */
    internal fun handleFileSelected(uri: Uri) {
        // The last path segment is a fallback name, kept when the provider has no display name for
        // the uri.
        var fileName = "" + uri.lastPathSegment
        // use closes the cursor even when reading fails; a null cursor leaves the fallback name.
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                fileName = cursor.getString(0)
            }
        }
        // Only one attachment can be pending: a new pick replaces the previous one, and
        // removeAllViews below drops its row.
        pendingMessage = MessagesItem(
            attachment = Attachment(filename = fileName, localPath = uri, type = contentResolver.getType(uri)),
            isSendAttachment = true
        )

        llSelectedFileView.removeAllViews()
        val fileRow = TextView(this)
        fileRow.text = fileName
        fileRow.setOnClickListener(ConversationDiscussionClickListener(this, 9))
        llSelectedFileView.addView(fileRow)
        llSelectedFileView.visibility = View.VISIBLE
    }

    internal fun openGalleryPicker() {
        // ACTION_PICK with an image type lets the user choose from images only; the result returns
        // through galleryLauncher.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        galleryLauncher.launch(intent)
    }

    /**
     * The camera writes into a file in cacheDir; the result handler accepts the shot only when
     * that file exists.
     */
    internal fun launchCameraCapture() {
        val imageFile = Utils.createTempJpegFile(this)
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        cameraImageUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), imageFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        // Lets the camera app write the picture into the uri given in EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        cameraLauncher.launch(intent)
    }

    /**
     * Pictures can come from the camera or the gallery; any other definition opens the document
     * picker.
     */
    internal fun showPickImagePopup(definition: String) {
        if (definition.startsWith("image")) {
            AlertDialog.Builder(this)
                .setItems(arrayOf("Kamera", "Galleria")) { _, which ->
                    if (which == 0) launchCameraCapture() else openGalleryPicker()
                }
                .show()
        } else {
            ConversationDiscussionClickListener(this, 8).onClick(fabContainer)
        }
    }

    internal fun setRecyclerBottomMargin(margin: Int) {
        // Assigning the params back requests a new layout, so the margin takes effect.
        val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = margin
        recyclerView.layoutParams = params
    }

    /**
     * Fills the header and the ids of the other party from inboxItem. A conversation opened by
     * uuid is shown again through the inbox_item path once it has been loaded.
     */
    internal fun populateChatHeader() {
        // On the uuid path the adapter was never built, so the loaded item is passed to a new
        // instance of this activity through the inbox_item path, and this one closes.
        if (!::chatAdapter.isInitialized) {
            val intent = Intent(this, ConversationDiscussionActivity::class.java)
            intent.putExtra("inbox_item", inboxItem)
            // The role is owner when the current user owns the conversation, otherwise contactor.
            intent.putExtra("userRole", if (Utility.getUuid() == inboxItem!!.ownerUuid) "owner" else "contactor")
            startActivity(intent)
            finish()
            return
        }
        val item = inboxItem!!
        sellerId = item.ownerUuid.orEmpty()
        // The other party is whichever of owner or contactor is not the current user
        if (Utility.getUuid() == item.ownerUuid) {
            otherUserId = item.contactorUuid.orEmpty()
            contactId = "" + item.contactorId
        } else {
            otherUserId = item.ownerUuid.orEmpty()
            contactId = "" + item.ownerId
        }
        // The header placeholder set in onCreate is replaced by the other party's name and the
        // subject title.
        conversationNavView.inflate(item.opponentUserName.orEmpty(), item.subjectTitle.orEmpty())
        updateInboxState()
    }

    /**
     * A blocked conversation shows the block row instead of the input, and the list is lifted
     * above it.
     */
    internal fun updateInboxState() {
        // Either a blocked entry for the other user in the shared block list or the conversation's
        // own flag is enough to show the block row.
        if (Utils.blockUserList.containsValue(otherUserId) || inboxItem?.isConversationBlocked == true) {
            llBlockUserview.visibility = View.VISIBLE
            // Posted, so the runnable runs on the UI thread after the row has been made visible.
            llBlockUserview.post(ConversationScrollRunnable(this, 0))
        } else {
            llBlockUserview.visibility = View.GONE
            setRecyclerBottomMargin(0)
        }
    }


    /**
     * toggleBar is a copy, so the changes below stay local and the caller keeps its own state.
     * With Add the icon becomes the cancel icon; with Close or an empty value it becomes the add
     * icon.
     */
    private fun animateIcon(fab: FloatingActionButton, toggleBar: String) {
        var toggleBar = toggleBar

        // 1. Define your animations
        val fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 200L // Duration for fade-out
        }

        val rotateAnimationAdd =
            AnimationUtils.loadAnimation(this, R.anim.rotate_180).apply { duration = 200 }

        val rotateAnimationClose =
            AnimationUtils.loadAnimation(this, R.anim.rotate_180_return).apply { duration = 200 }

        // 2. Set up the listener for the FIRST part of the animation (the fade-out)
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // Do nothing
            }

            // The icon is swapped only after the fade-out ends, so the change happens while the
            // button is faded out.
            override fun onAnimationEnd(animation: Animation?) {
                // 3. This block runs when FADE-OUT is complete

                // Change the icon
                if (toggleBar == "Add") {
                    toggleBar = "Close"
                    // Switching to the cancel icon also slides the menu shut if it is open.
                    collapse(this@ConversationDiscussionActivity, fabContainer, null, null, fab, fab, fab)
                    fab.setImageDrawable(
                        AppCompatResources.getDrawable(this@ConversationDiscussionActivity, R.drawable.cancel)
                    )
                    // fillAfter keeps the button at the rotated end position once the animation
                    // stops.
                    rotateAnimationClose.fillAfter = true
                    fab.startAnimation(rotateAnimationClose)
                } else {

                    toggleBar = "Add"
                    fab.setImageDrawable(
                        AppCompatResources.getDrawable(this@ConversationDiscussionActivity, R.drawable.ic_add_btn)
                    )
                    rotateAnimationAdd.fillAfter = true
                    fab.startAnimation(rotateAnimationAdd)
                }


            }


            override fun onAnimationRepeat(animation: Animation?) {
                // Do nothing
            }
        })

        // --- To Start ---
        // Just call this to kick off the whole process
        fab.startAnimation(fadeOut)

    }

    /**
     * Slides the open menu out and hides it; the buttons inside keep their visibility, so the menu
     * opens whole again. A closed menu is left alone.
     */
    private fun collapse(referenceActivity: Activity, container: View, first: View?, second: View?, third: View?, animateView: FloatingActionButton, fab: FloatingActionButton) {
        // Load the same animation to use for hiding

        val hideAnimation = AnimationUtils.loadAnimation(referenceActivity, R.anim.menu_anim_slide_down_hide).apply {
            duration = 500 // You can customize the duration here
        }

        hideAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationStart(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                // The flag turns false only when the slide ends, so for those 500 ms the menu
                // still counts as open.
                container.visibility = View.GONE
                isFabMenuOpen = false

            }

        })
        // A closed menu skips the animation, so calling collapse at any time is harmless to a
        // hidden container.
        if (isFabMenuOpen) {
            container.startAnimation(hideAnimation)
        }


    }


    /**
     * Closes the menu when it is open, and otherwise opens it.
     */
    internal fun toggleFabMenu() {
        if (isFabMenuOpen) {
            hideFabMenu()
        } else {
            // hideFabMenu leaves the container at alpha 0, so alpha must be set back to 1 or the
            // reopened menu would stay invisible.
            fabContainer.alpha = 1f
            fabContainer.visibility = View.VISIBLE
            isFabMenuOpen = true
        }

    }

    private fun hideFabMenu() {
        // Fade the container out and hide it once the animation has ended
        fabContainer.animate()
            .alpha(0f)
            .setDuration(200)
            .setListener(HideFabMenuListener(this))

        // The flag drops at once, while the fade runs; the container becomes GONE in
        // HideFabMenuListener when the fade ends.
        isFabMenuOpen = false
    }


    override fun onDestroy() {
        super.onDestroy()
        if (::backPressedCallback.isInitialized) {
            backPressedCallback.remove()
        }
    }


    /**
     * Posts one message with its attachment; position is the adapter index of the message to
     * remove when sending fails.
     */
    class SendChatTask(
        private val activity: ConversationDiscussionActivity,
        private val message: MessagesItem,
        private val position: Int?,
        private val url: String,
        private val client: RestClient,
    ) {
        fun execute() {
            CoroutineScope(Dispatchers.IO).launch {
                val json = JSONObject()

                json.put("message", message.message)
                // Text-only messages send an explicit JSON null for attachment.
                if (message.attachment == null) json.put("attachment", JSONObject.NULL)
                else {
                    val fileUri: Uri = message.attachment?.localPath!!

                    val base64String = try {
                        activity.contentResolver.openInputStream(fileUri)?.use { inputStream ->
                            val fileBytes = inputStream.readBytes()
                            // NO_WRAP keeps the whole file content on one line, with no line
                            // breaks in the JSON string.
                            Base64.encodeToString(fileBytes, Base64.NO_WRAP)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // If reading failed, nothing is sent.
                    val receivedAttachment = base64String ?: run {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(activity, "Tiedoston lukeminen epäonnistui", Toast.LENGTH_SHORT).show()
                            // The message at position is removed from the list, so a failed read
                            // leaves no entry behind.
                            activity.chatAdapter.messages.removeAt(position!!)
                            activity.chatAdapter.notifyItemRemoved(position)
                        }
                        return@launch
                    }

                    json.put(
                        "attachment", JSONObject().put("type", message.attachment?.type).put("filename", message.attachment?.filename).put("content", receivedAttachment)
                    )
                }

                val url = url
                val client = client
                val retrofit = client.retrofit
                val api = retrofit.create(ApiInterface::class.java)

                var responseObj: JSONObject
                try {
                    val gson = Gson()
                    // The body is built with org.json and converted to a Gson JsonObject for the
                    // Retrofit call; a failed conversion sends a null body.
                    val requestJson: JsonObject? = try {
                        gson.fromJson(json.toString(), JsonObject::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // The request is signed before the call so client.headers carries the
                    // signature when uploadMultipart reads them.
                    client.signRequest(url, "post", null, json)

                    val call = api.uploadMultipart(url, requestJson, client.headers)
                    val response = call.execute()

                    client.responseCode = response.code()
                    if (response.isSuccessful && response.body() != null) {
                        responseObj = JSONObject(response.body()!!.string())
                        client.responseBody = "$responseObj"
                    } else {
                        // An error body that is not JSON throws here, and the catch below leaves
                        // responseObj empty.
                        responseObj = JSONObject(response.errorBody()!!.string())
                        client.responseBody = "$responseObj"
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    responseObj = JSONObject()
                }


                withContext(Dispatchers.Main) {
                    // Only status 200 counts as success; for example, a 201 answer goes to the
                    // error branch below.
                    if (client.responseCode == 200) {

                        // Analytics events are logged separately for text and for an attachment,
                        // so a message with both logs two events.
                        if (!message.message.isNullOrEmpty()) {
                            val bundleImgActionClick = Bundle()
                            bundleImgActionClick.putString("content_location", "message_modal")
                            bundleImgActionClick.putString("content_name", "message_sent")
                            bundleImgActionClick.putString("content_type", "conversations")
                            MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundleImgActionClick)
                        }

                        if (message.isSendAttachment == true) {
                            val bundleImgActionClick = Bundle()
                            bundleImgActionClick.putString("content_location", "message_modal")
                            bundleImgActionClick.putString("content_name", "file_sent")
                            bundleImgActionClick.putString("content_type", "conversations")
                            MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundleImgActionClick)
                        }

                        // Reloading from the server brings back the stored list, so the observer
                        // in onCreate replaces the locally added message.
                        activity.chatViewModel.loadMessages(
                            activity, activity.conversationUuid.toString(), activity.userRole
                        )
                    } else {
                        if (client.responseBody != null && client.responseBody!!.isNotEmpty()) {
                            val jsonObject = JSONObject(client.responseBody!!)
                            // Only a non-null error field removes the failed message; any other
                            // failure shows the raw body and leaves the message in the list.
                            if (jsonObject.has("error") && jsonObject.get("error") != JSONObject.NULL) {
                                Toast.makeText(activity, "" + jsonObject.getString("error"), Toast.LENGTH_SHORT).show()

                                activity.chatAdapter.messages.removeAt(position!!)
                                activity.chatAdapter.notifyItemRemoved(position)
                            } else {
                                Toast.makeText(activity, "" + client.responseBody, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, "" + client.responseBody, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }


    /**
     * Archives each given conversation on the server and then reports once on the main thread.
     */
    class MessageDeleteTask(
        val activity: ConversationDiscussionActivity, val messages: List<BeanMainInboxItem>
    ) {
        lateinit var progressDialog: Dialog
        var payload = JSONObject()
        var client: RestClient? = null

        fun execute() {
            CoroutineScope(Dispatchers.IO).launch {
                for (parentMessage in messages) {
                    // Conversations with no messages are skipped, and a null messages list throws
                    // here.
                    if (parentMessage.messages!!.size > 0) {
                        val url = "${Url.internalApiUrl}inbox/archive-conversation/${parentMessage.conversationUuid}"
                        val client = RestClient(url)
                        this@MessageDeleteTask.client = client
                        // payload and client are overwritten on each pass, so after the loop they
                        // hold the last request's answer and client.
                        payload = client.putJson(url, JSONObject())
                    }
                }
                // handleDeleteResult runs once, after every request has finished.
                withContext(Dispatchers.Main) {
                    handleDeleteResult()
                }
            }
        }

    }

    /** The loading dialog the tasks below show while they run. */
    internal fun showProgressDialog(): Dialog {
        // The dialog is not cancelable and is shown before it is returned, so the caller must
        // dismiss it when its work ends.
        val progressDialog = Dialog(this, MaterialR.style.Material_App)
        progressDialog.setContentView(R.layout.transloading)
        progressDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }

    /**
     * Toggles the open conversation between active and passive (ArchiveConversations.kt).
     */
    inner class MessageArchiveTask(val messages: List<BeanMainInboxItem>) {
        /**
         * An inner class, so it reaches the activity through the outer instance instead of a
         * constructor parameter.
         */
        val activity: ConversationDiscussionActivity = this@ConversationDiscussionActivity
        lateinit var client: RestClient
        var conversationId = ""
        val extras = Bundle()
        lateinit var progressDialog: Dialog

        fun execute() {
            // The dialog is shown on the main thread before the work moves to the IO dispatcher.
            progressDialog = activity.showProgressDialog()
            CoroutineScope(Dispatchers.IO).launch {
                archiveConversations()
            }
        }
    }

    /**
     * Blocks or unblocks the other party (BlockAndUnblockUser.kt). userId names the place the
     * action came from, for analytics.
     */
    class MessageBlockAndUnblockTask(val activity: ConversationDiscussionActivity, val userId: String) {
        var blockRequested = false
        val extras = Bundle()
        lateinit var client: RestClient
        var payload = JSONObject()
        lateinit var progressDialog: Dialog

        fun execute() {
            // The dialog is shown on the main thread before the work moves to the IO dispatcher.
            progressDialog = activity.showProgressDialog()
            CoroutineScope(Dispatchers.IO).launch {
                blockAndUnblockUser()
            }
        }
    }

    /**
     * Loads the conversation named by conversationUuid (LoadConversationData.kt).
     */
    class GetConversationData(val activity: ConversationDiscussionActivity) {
        lateinit var client: RestClient
        lateinit var progressDialog: Dialog

        fun execute() {
            // The dialog stays up during the load and must be dismissed by the code that finishes
            // it.
            progressDialog = activity.showProgressDialog()
            CoroutineScope(Dispatchers.IO).launch {
                loadConversationData()
            }
        }
    }


}
