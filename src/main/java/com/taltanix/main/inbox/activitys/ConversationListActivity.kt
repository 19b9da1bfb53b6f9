package com.taltanix.main.inbox.activitys

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltanix.main.MyApplication
import com.taltanix.main.inbox.Utils
import com.taltanix.main.inbox.model.Advertisement
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.main.inbox.model.LocalizedText
import com.taltanix.main.inbox.model.Subject
import com.taltanix.util.BaseFragmentActivity
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import com.garvolix.taltanix.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ArchiveToggleClickListener
import unnamed.ConversationListAdapter

class ConversationListActivity : BaseFragmentActivity() {


    companion object {
        const val NONE_CODE = 0

        @JvmStatic
        fun parseAdvertisements(con: ConversationListActivity, responseBody: JSONArray): ArrayList<BeanMainInboxItem> {

            val beanConversationList = ArrayList<BeanMainInboxItem>()
            val jsonArray = responseBody



            // An empty array gives an empty list. An element that is not an object makes
            // getJSONObject throw to the caller.
            for (i in 0..<jsonArray.length()) {
                val bean = BeanMainInboxItem()
                val jsonObject = jsonArray.getJSONObject(i)
                val subjectJson = jsonObject.optJSONObject("subject")
                val subject = subjectJson?.let {
                    Subject(
                        id = it.optInt("id", 0),
                        en = it.optString("en", "Unknown"),
                        fi = it.optString("fi", "Unknown")
                    )
                } ?: Subject(0, "Unknown", "Unknown")

                val headlineJson = jsonObject.optJSONObject("headline")
                val headline = headlineJson?.let {
                    LocalizedText(
                        en = it.optString("en", "No Title"),
                        fi = it.optString("fi", "No Title")
                    )
                } ?: LocalizedText("No Title", "No Title")

                val messageJson = jsonObject.optJSONObject("message")
                val message = messageJson?.let {
                    LocalizedText(
                        en = it.optString("en", "No Message"),
                        fi = it.optString("fi", "No Message")
                    )
                } ?: LocalizedText("No Message", "No Message")


                // Missing fields fall back to defaults instead of throwing, so a partial
                // advertisement still becomes a row. A missing id becomes -1.
                val advertisement = Advertisement(
                    id = jsonObject.optInt("id", -1),
                    advertisementUuid = jsonObject.optString("advertisementUuid", ""),
                    subject = subject,
                    headline = headline,
                    message = message,
                    cloudKey = jsonObject.optString("cloudKey", ""),
                    link = jsonObject.optString("link", ""),
                    startDate = jsonObject.optString("startDate", ""),
                    endDate = jsonObject.optString("endDate", ""),
                    createDate = jsonObject.optString("createDate", ""),
                    showFor = jsonObject.optString("showFor", ""),
                    userHasActiveAds = jsonObject.optBoolean("userHasActiveAds", false),
                    status = jsonObject.optString("status", "Unknown")
                )


                // The flag routes this row to the advertisement screen in openItem, even when its
                // id defaulted to -1.
                bean.isAdvertisement = true
                bean.itemAdvertisement = advertisement


                // Without ads for sale, advertisements for users with active ads are skipped
                if (con.totalCount > 0) {
                    // With at least one ad for sale every advertisement is kept. With zero, only
                    // those whose userHasActiveAds is false or absent are kept.
                    beanConversationList.add(bean)
                } else {
                    if (!jsonObject.optBoolean("userHasActiveAds", false)) {
                        beanConversationList.add(bean)


                    }
                }
            }

            return beanConversationList
        }
    }

    val pageNumber: Int = 1
    var blockUserFlag = true
    lateinit var adapter: ConversationListAdapter
    var initialized = false
    lateinit var recyclerView: RecyclerView
    lateinit var progressLayout: LinearLayout
    lateinit var bottomNavigationView: LinearLayout
    var isLoading = false
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    lateinit var imgConversationSelectionStatus: ImageView
    lateinit var topRightLayout: LinearLayout
    lateinit var markReadLayout: LinearLayout
    lateinit var archiveLayout: LinearLayout
    lateinit var archiveText: TextView
    lateinit var archiveImage: ImageView
    lateinit var deleteLayout: LinearLayout
    lateinit var markAsText: TextView
    lateinit var markAsImage: ImageView
    var totalCount: Int = 0
    var sortingPosition: Int = 0
    var chatId = ""
    var conversationsEnabled = true
    var isSelectionMode = false
    var conversationCount = 0
    var conversationItems: List<BeanMainInboxItem> = ArrayList()
    lateinit var sortingTextView: TextView


    val itemsList: ArrayList<BeanMainInboxItem> = ArrayList()

    lateinit var actionView: View

    val sortOptions = mapOf(
        "kaikki" to "Kaikki",
        "lukemattomat" to "Lukemattomat",
        "ostajana" to "Keskustelut ostajana",
        "myyjana" to "Keskustelut myyjänä"
    )

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_list)
        Utility.pendingUuid = "ConversationList"

        if (intent.hasExtra("chatId")) {
            chatId = intent.getStringExtra("chatId").orEmpty()
        }


        // Each new instance starts with an empty block list in the shared Utils holder.
        Utils.blockUserList = hashMapOf()
        val toolbar = supportActionBar
        if (toolbar != null) {
            toolbar.elevation = 0f

            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        val llEmptyConversationScreen =
            findViewById<LinearLayout>(R.id.llEmptyConversationScreen)
        topRightLayout = findViewById(R.id.llInboxTopRight)
        imgConversationSelectionStatus = findViewById(R.id.imgConversationSelectionStatus)
        topRightLayout.setOnClickListener(ConversationListClickListener(this, 1))
        recyclerView = findViewById(R.id.recInboxList)
        progressLayout = findViewById(R.id.llProgbarInbox)
        progressLayout.visibility = View.VISIBLE
        bottomNavigationView = findViewById(R.id.customBottomNavigation)
        bottomNavigationView.visibility = View.GONE
        imgConversationSelectionStatus.setImageResource(R.drawable.ic_inbox_select)


        markReadLayout = findViewById(R.id.llMarkread)
        archiveLayout = findViewById(R.id.llArchive)
        markAsImage = findViewById(R.id.imgMardAs)
        markAsText = findViewById(R.id.tvMarkAs)
        archiveText = findViewById(R.id.tvArchiveOrUnArchive)
        archiveImage = findViewById(R.id.imgArchiveOrUnArchive)
        deleteLayout = findViewById(R.id.llDiscussionDelete)
        val listener = ConversationListClickListener(this, 0)
        markReadLayout.setOnClickListener(listener)
        archiveLayout.setOnClickListener(listener)
        deleteLayout.setOnClickListener(listener)


        setBottomMargin(false)




        // The sort option is reset on every creation, before the label is set and the first fetch
        // reads it.
        Utility.saveInboxSortingOption("Kaikki")
        adapter =
            ConversationListAdapter(
                this,
                itemsList,
                ConversationUpdateCallback(this, 1)
            )
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The footer is added before the first fetch so the list shows a loader until results
        // arrive.
        if (!initialized) {
            initialized = true
            // Append a loading footer unless the last item already is one
            if (!adapter.showLoadingFooter) {
                adapter.showLoadingFooter = true
                val loaderItem = BeanMainInboxItem()
                loaderItem.resetId()
                loaderItem.markAliasLoading()
                loaderItem.clearSubjectTitle()
                val adapterItems = adapter.messages
                if (adapterItems.isNotEmpty()) {
                    // An id of -1 marks the loading footer, so a second footer is never appended
                    // after an existing one.
                    if (adapterItems.last().id != -1) {
                        adapterItems.add(loaderItem)
                        adapter.notifyItemInserted(adapterItems.size - 1)
                    }
                } else {
                    adapterItems.add(loaderItem)
                    adapter.notifyItemInserted(adapterItems.size - 1)
                }
            }
            GetConversationListTask(this, false).execute()
        }
        val sortOptionLayout = findViewById<RelativeLayout>(R.id.rlInboxSortOpt)
        sortingTextView = findViewById(R.id.tvInboxSelectedSOrtOption)
        sortingTextView.text = Utility.getInboxSortingOption()

        sortOptionLayout.setOnClickListener(
            ConversationListClickListener(
                this,
                2
            )
        )

        activityResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                ActivityResultHandler(this, 0)
            )
        onBackPressedDispatcher.addCallback(this, HandleBackPress())
        MyApplication.logScreenView("ConversationList", "ConversationListVC")

    }

    /**
     * The callback is always enabled, so back always finishes this screen.
     */
    fun HandleBackPress(): OnBackPressedCallback {
        return object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.inbox_menu, menu)
        val trb = menu.findItem(R.id.action_addpost)
        val actionView = trb.actionView
        // The menu item must define an action view, or the !! throws here.
        this.actionView = actionView!!
        val tvMenuItemText = this.actionView.findViewById<TextView>(R.id.menu_item_text)
        val imgMenuItemIcon = this.actionView.findViewById<ImageView>(R.id.menu_item_icon)
        tvMenuItemText.text = getString(R.string.inbox_archive)
        supportActionBar?.title = getString(R.string.inbox_title)
        imgMenuItemIcon.setImageResource(R.drawable.ic_inbox_archive)
        // Clicks on the custom action view go to the archive toggle, since an item with an action
        // view does not report them through onOptionsItemSelected.
        this.actionView.setOnClickListener(ArchiveToggleClickListener(this, tvMenuItemText, imgMenuItemIcon, 1))
        return true
    }

    override fun onDestroy() {
        Utility.pendingToken = "ConversationList"
        super.onDestroy()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.getBooleanExtra("from_notification", false)) {
            // Inside apply, intent still means the incoming one, because the new local is not in
            // scope until its initializer finishes. The chatId therefore comes from the
            // notification intent.
            val intent = Intent(this, ConversationListActivity::class.java).apply {
                putExtra("chatId", intent.getStringExtra("chatId"))
            }
            // The activity is recreated rather than updated in place, so onCreate runs again and
            // reads the new chatId.
            finish()
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Refreshes without the loading dialog so a broadcast does not block the screen.
     */
    val notificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ConversationListActivity.GetConversationListTask(
                this@ConversationListActivity,
                false
            ).execute()
        }
    }


    override fun onPause() {
        super.onPause()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(
            notificationReceiver
        )
    }


    /**
     * The receiver is registered here and removed in onPause. Broadcasts therefore refresh the
     * list only while the screen is in the foreground, and the two calls must stay paired.
     */
    override fun onResume() {
        Utility.pendingUuid = "ConversationList"
        val filter = IntentFilter("com.garvolix.taltanix.chatId")
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(
            notificationReceiver, filter
        )
        super.onResume()

    }

    class MessageSeenTask {
        lateinit var pDialog: Dialog
    }

    class AdvertisemenMessageSeenTask(
        con: ConversationListActivity,
        val items: List<BeanMainInboxItem>
    ) {


        fun execute() {

            val scope =
                CoroutineScope(Dispatchers.IO)
            scope.launch {
                markFirstAdvertisementSeen(items)
            }
        }
    }


    class MessageArchiveTask(con: ConversationListActivity, val items: List<BeanMainInboxItem>) {
        lateinit var pDialog: Dialog
        val con = con
        val showDialog = true

        /**
         * The inbox view archives the checked conversations (status "passive"); the archive view
         * restores them ("active"). The list reloads afterwards.
         */
        fun execute() {
            val status = if (con.conversationsEnabled) "passive" else "active"
            CoroutineScope(Dispatchers.IO).launch {
                for (item in items) {
                    try {
                        val url = "${Url.internalApiUrl}inbox/conversations/${item.conversationUuid}"
                        RestClient(url).putJson(url, JSONObject().put("status", status))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                withContext(Dispatchers.Main) {
                    pDialog.dismiss()
                    con.setBottomMargin(false)
                    GetConversationListTask(con, false).execute()
                }
            }
        }
    }

    class MessageDeleteTask(con: ConversationListActivity, val items: List<BeanMainInboxItem>) {


        val con = con
        val showDialog = true

        fun execute() {
            CoroutineScope(Dispatchers.IO).launch {
                archiveConversations()
            }
        }

        /**
         * Runs on the main thread once every conversation has been removed, and reloads the list.
         */
        fun onConversationsArchived(result: JSONObject) {
            con.setBottomMargin(false)
            GetConversationListTask(con, false).execute()
        }
    }

    class GetBlockUserListTask(val con: ConversationListActivity) {

        fun execute() {
            CoroutineScope(Dispatchers.IO).launch {
                con.loadBlockUserList()
            }
        }
    }

    class MarkAsReadUnreadTask(
        con: ConversationListActivity,
        val items: List<BeanMainInboxItem>,
        val markAsRead: Boolean
    ) {

        val showDialog: Boolean = true
        val con = con
        val refreshList: Boolean = true
        lateinit var pDialog: Dialog

        /**
         * Marking read reports the last sender as seen, like the conversation screen does;
         * marking unread sets the conversation's unread flag.
         */
        fun execute() {
            CoroutineScope(Dispatchers.IO).launch {
                for (item in items) {
                    try {
                        val url = "${Url.internalApiUrl}inbox/conversations/${item.conversationUuid}"
                        if (markAsRead) {
                            val lastMessage = item.messages?.lastOrNull() ?: continue
                            RestClient("$url/message-seen?id=${lastMessage.sender}").fetchJsonObject()
                        } else {
                            RestClient(url).putJson(url, JSONObject().put("unread", true))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                withContext(Dispatchers.Main) {
                    pDialog.dismiss()
                    con.setBottomMargin(false)
                    if (refreshList) {
                        GetConversationListTask(con, false).execute()
                    }
                }
            }
        }
    }

    class GetConversationListTask(val con: ConversationListActivity, val showDialog: Boolean) {
        lateinit var pDialog: Dialog

        /**
         * The request runs on the IO dispatcher, and every UI update is switched to Main with
         * withContext. The returned object is always empty; results are delivered only through
         * showConversationList or showConversationListError.
         */
        suspend fun doInBackground(): JSONObject {

            try {
                // Build the conversation list URL
                val call: String =
                    Url.internalApiUrl + "inbox/conversations" +
                            "?page=${con.pageNumber}&rows=1000&direction=up&site=${Url.brandName}" +
                            con.buildFilterParam(Utility.getInboxSortingOption())

                val restClient = RestClient(call)
                // This is a single page of at most 1000 rows, since pageNumber is always 1.
                val jsonResponse: String = restClient.fetchJsonArrayString(call)

                // The for-sale count is fetched before the advertisements because
                // parseAdvertisements filters on con.totalCount. blockUserFlag is cleared only on
                // a 200, so a failed count request is retried on the next load.
                if (con.blockUserFlag) {
                    val call =
                        "${Url.carSearchCountUrl}?uuid=${Utility.getUuid()}&status=forsale"
                    val restClient = RestClient(call)
                    restClient.fetchJsonObject()
                    if (restClient.responseCode == 200) {
                        val blockUserResponse = JSONObject(restClient.responseBody)
                        // A body without "total" makes getInt throw. The whole load then goes to
                        // the error path and the flag stays set.
                        con.totalCount = (blockUserResponse.getInt("total"))
                        con.blockUserFlag = false
                    }
                }
                if (con.conversationsEnabled) {
                    val call =
                        "${Url.internalApiUrl}inbox/advertisements?userType=${Utility.getUserType()}"
                    val restClient = RestClient(call)
                    // A malformed advertisements body throws into the catch below, so the
                    // conversation list is not shown either.
                    con.conversationItems = parseAdvertisements(con, JSONArray(restClient.fetchJsonArrayString(call)))


                } else {
                    con.conversationItems = arrayListOf()
                }


                // Only the conversation-list client's code decides success here, because the count
                // and advertisement clients are inner locals that shadow this name. A non-200 list
                // response is thrown so it reaches showInboxError through the same catch.
                if (restClient.responseCode == 200) {
                    withContext(Dispatchers.Main) {
                        con.showConversationList(jsonResponse)
                    }
                    GetBlockUserListTask(con).execute()

                } else {
                    throw Exception("API Error: ${restClient.responseCode}")
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    con.showConversationListError(e)
                }


            }
            return JSONObject()
        }

        fun execute() {

            // The dialog is always built so pDialog is initialized, but it is shown only when
            // showDialog is true.
            pDialog = Dialog(con, com.rey.material.R.style.Material_App)
            pDialog.setContentView(R.layout.transloading)
            val window: Window = pDialog.window!!
            window.setBackgroundDrawableResource(android.R.color.transparent)
            pDialog.setCancelable(false)
            if (showDialog) {
                pDialog.show()
            }


            // Each load resets the sort position to 0.
            con.sortingPosition = 0
            val scope =
                CoroutineScope(Dispatchers.IO)
            scope.launch {
                doInBackground()
            }

        }


    }

    /**
     * The bottom padding keeps the last rows clear of the bottom bar when it is shown. At density
     * 2.0, 60dp becomes 120px and 8dp becomes 16px, with toInt truncating.
     */
    fun setBottomMargin(showBottomNavigationMenu: Boolean) {
        if (showBottomNavigationMenu) {
            bottomNavigationView.visibility = View.VISIBLE
            val marginBottomInDp = 60f
            val marginBottomInPx =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    marginBottomInDp,
                    resources.displayMetrics
                )
                    .toInt()
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                marginBottomInPx
            )
            // Posting defers the animation until the current main-thread work, including this
            // padding change, is done.
            bottomNavigationView.post(BottomNavAnimationRunnable(this, 0))
        } else {
            val marginBottomInDp = 8f
            val marginBottomInPx =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    marginBottomInDp,
                    resources.displayMetrics
                )
                    .toInt()
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                marginBottomInPx
            )
            bottomNavigationView.post(BottomNavAnimationRunnable(this, 1))
        }

    }

    /**
     * Advertisement rows open their own screen and are marked seen at once. For other rows an id
     * of -1 is ignored.
     */
    fun openItem(bean: BeanMainInboxItem) {
        if (bean.isAdvertisement == true) {
            val intent = Intent(this, ConversationAdvertisementDiscussionActivity::class.java)
            intent.putExtra("inbox_item", bean)
            activityResultLauncher.launch(intent)


            val list: ArrayList<BeanMainInboxItem> = ArrayList<BeanMainInboxItem>()
            list.add(bean)
            AdvertisemenMessageSeenTask(this, list).execute()

        } else {
            // The loading footer item cannot be opened
            if (bean.id == -1) {
                return
            }

            val intent = Intent(this, ConversationDiscussionActivity::class.java)
            intent.putExtra("inbox_item", bean)
            // The viewer's role decides which messages are shown as own ones.
            intent.putExtra("userRole", if (Utility.getUuid() == bean.ownerUuid) "owner" else "contactor")
            activityResultLauncher.launch(intent)
            val list = ArrayList<BeanMainInboxItem>()
            list.add(bean)
        }
    }

    fun sortConversationsByLatestMessage(list: List<BeanMainInboxItem>): List<BeanMainInboxItem> {
        return list.sortedWith(LatestMessageComparator())
    }

    /**
     * true selects the read label and icon, and false the unread ones.
     */
    fun setMarkAsState(markRead: Boolean) {
        if (markRead) {
            markAsText.text = "Luettu"
            markAsImage.setImageResource(R.drawable.ic_mark_read)
        } else {
            markAsText.text = "Lukematta"
            markAsImage.setImageResource(R.drawable.ic_mark_unread)
        }

    }

    /**
     * Only "Lukemattomat" sends unread=true. The status is "active" when conversations are enabled
     * and "passive" otherwise. For example, "Lukemattomat" with conversations enabled gives
     * "&unread=true&status=active".
     */
    fun buildFilterParam(sortingOption: String): String {
        // Map UI sorting options to API params
        val unread = when (sortingOption) {
            "Lukemattomat" -> "true"
            else -> "false"
        }
        val status = if(conversationsEnabled)    "active" else "passive"
        return when (sortingOption) {
            "Ostajana", "Keskustelut ostajana" -> "&unread=$unread&status=$status"
            "Myyjänä", "Keskustelut myyjänä" -> "&unread=$unread&status=$status"
            else -> "&unread=$unread&status=$status"
        }
    }


}
