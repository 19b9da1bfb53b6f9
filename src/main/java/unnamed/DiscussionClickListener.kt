/*
 * Dispatches clicks from the conversation list and the discussion screen, with actionId choosing
 * how target and argument are cast and used. Most branches act on a MessagesItem and its view
 * holder, and do nothing unless the message has a non-empty signed URL. Attachments are handed to
 * CSVDownloadHelper, the image pager, a share chooser, or a video play-or-download flow. The
 * remaining branches simulate a click on the activity's action view, or send a message and close a
 * dialog.
 */
package unnamed

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.dalvoto.widgets.imagepager.ImageViewPager
import com.taltanix.main.inbox.CSVDownloadHelper
import com.taltanix.main.inbox.DownloadVideoCallback
import com.taltanix.main.inbox.VideoPlayAndShareHelper
import com.taltanix.main.inbox.activitys.ConversationDiscussionActivity
import com.taltanix.main.inbox.adapter.ConversationDiscussionAdapter
import com.taltanix.main.inbox.adapter.DispatchFunction
import com.taltanix.main.inbox.model.MessagesItem
import com.garvolix.taltanix.R

import java.io.File

import kotlin.jvm.internal.Ref

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Shared click listener; [actionId] selects the action that runs with [target] and [argument].
 */
class DiscussionClickListener(
    val actionId: Int,
    val target: Any,
    val argument: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        val argumentValue: Any = argument
        val targetValue: Any = target
        when (actionId) {
            0 -> {
                (targetValue) as ConversationListAdapter
                // The label is chosen from conversationsEnabled read after this click, so it reflects
                // whatever state the click leaves behind.
                targetValue.activity.actionView.performClick()
                val newMenuVisible = targetValue.activity.conversationsEnabled
                if (newMenuVisible) {
                    (argumentValue) as ConversationListAdapter.EmptyViewHolder
                    argumentValue.moreView.text = "Avaa arkisto"
                } else {
                    (argumentValue) as ConversationListAdapter.EmptyViewHolder
                    argumentValue.moreView.text = "Avaa viestit"
                }
                return
            }
            2 -> {
                (targetValue) as ConversationDiscussionActivity
                // The message is sent before the dialog is dismissed, so the send runs even when
                // no dialog exists.
                targetValue.sendMessage()
                // The dialog is held in a shared reference and may not have been created
                val dialog = (argumentValue as Ref.ObjectRef<*>).element as AlertDialog?
                dialog?.dismiss()
                return
            }
            // Actions 3 and 6 run the same download-or-share flow and differ only in the holder
            // type the argument is cast to. A null attachment throws at the !! once the URL check
            // passes.
            3 -> {
                (targetValue) as MessagesItem
                if (targetValue.discussionSignedUrl.isNullOrEmpty().not()) {
                    (argumentValue) as ConversationDiscussionAdapter.CSVMessageViewHolder
                    val activity = argumentValue.adapter.activity
                    val url = targetValue.discussionSignedUrl.toString()
                    val fileName = targetValue.attachment!!.filename.toString()
                    CSVDownloadHelper(activity, url, fileName).shareOrDownload()
                }
                return
            }
            4 -> {
                (targetValue) as MessagesItem
                // The viewer receives a one-element array at index 0. It holds the signed URL when
                // present and otherwise the attachment's local path. If both are missing, nothing
                // opens. A null attachment with no URL throws at the !!.
                if (targetValue.discussionSignedUrl.isNullOrEmpty().not()) {
                    (argumentValue) as ConversationDiscussionAdapter.ImageMessageViewHolder
                    val context = argumentValue.itemView.context
                    val intent = Intent(context, ImageViewPager::class.java)
                    intent.putExtra("currentimage", 0)
                    intent.putExtra("isFromInbox", true)
                    intent.putExtra("imgUrls", arrayOf(targetValue.discussionSignedUrl ?: ""))
                    argumentValue.itemView.context.startActivity(intent)
                } else if (targetValue.attachment!!.localPath != null) {
                    (argumentValue) as ConversationDiscussionAdapter.ImageMessageViewHolder
                    val context = argumentValue.itemView.context
                    val intent = Intent(context, ImageViewPager::class.java)
                    intent.putExtra("currentimage", 0)
                    intent.putExtra("isFromInbox", true)
                    intent.putExtra("imgUrls", arrayOf("" + targetValue.attachment!!.localPath))
                    argumentValue.itemView.context.startActivity(intent)
                }
                return
            }
            5 -> {
                // Sharing needs both a non-empty signed URL and a File stored as the preview's
                // tag. A null tag makes the click do nothing, and a tag of another type throws
                // ClassCastException at the cast.
                if ((targetValue as MessagesItem).discussionSignedUrl.isNullOrEmpty().not()) {
                    (argumentValue) as ConversationDiscussionAdapter.PDFMessageViewHolder
                    if (argumentValue.pdfPreview.tag != null) {
                        val tag = (argumentValue).pdfPreview.tag as File?
                        val pdfPreview = argumentValue.pdfPreview
                        (tag) as File
                        // Share the downloaded PDF through the app's file provider
                        val context = pdfPreview.context
                        // FileProvider maps the file to a content URI under the authority read
                        // from resources. It throws IllegalArgumentException if the file is
                        // outside the provider's configured paths.
                        val uriForFile = FileProvider.getUriForFile(
                            context,
                            context.getString(R.string.file_provider_authority),
                            tag
                        )
                        val intent = Intent("android.intent.action.SEND")
                        intent.type = "application/pdf"
                        intent.putExtra("android.intent.extra.STREAM", uriForFile)
                        // The flag lets the chosen app read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(Intent.createChooser(intent, "Share PDF via"))
                    }
                }
                return
            }
            6 -> {
                (targetValue) as MessagesItem
                if (targetValue.discussionSignedUrl.isNullOrEmpty().not()) {
                    (argumentValue) as ConversationDiscussionAdapter.TextMessageViewHolder
                    val activity = argumentValue.adapter.activity
                    val url = targetValue.discussionSignedUrl.toString()
                    val fileName = targetValue.attachment!!.filename.toString()
                    CSVDownloadHelper(activity, url, fileName).shareOrDownload()
                }
                return
            }
            7 -> {
                (targetValue) as MessagesItem
                if (targetValue.discussionSignedUrl.isNullOrEmpty().not()) {
                    (argumentValue) as ConversationDiscussionAdapter.VideoMessageViewHolder
                    // The local copy is looked up as the attachment filename inside the app's
                    // external Movies directory. A file already saved there under that name is
                    // played or shared instead of being fetched again.
                    val rootDir = argumentValue.loadAttachmentLayout.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                    val fileName = (targetValue).attachment!!.filename
                    val localFile = File(rootDir, fileName)
                    val exists = localFile.exists()
                    val loadAttachmentLayout = argumentValue.loadAttachmentLayout
                    if (exists) {
                        val context = loadAttachmentLayout.context
                        val authority = loadAttachmentLayout.context.getString(R.string.file_provider_authority)
                        val videoUri = FileProvider.getUriForFile(context, authority, localFile)
                        // The file is wrapped in a content URI through the same provider authority
                        // as the PDF share, so the receiving app can open it.
                        VideoPlayAndShareHelper.shareOrPlayVideo(context, videoUri)
                    } else {
                        // No local copy exists, so a download starts. A toast announces it and a
                        // progress dialog is built in code.
                        val toastMessage = Toast.makeText(loadAttachmentLayout.context, "Downloading..", Toast.LENGTH_LONG)
                        toastMessage.show()
                        val context = loadAttachmentLayout.context
                        val urlString = targetValue.discussionSignedUrl.toString()
                        val videoFileName = targetValue.attachment!!.filename.toString()
                        // The handler is tied to this view holder with code 0 and is passed to the
                        // callback with the dialog, context, file name, bar and label.
                        val dataHandler = DispatchFunction(argumentValue, 0)
                        val httpClient = OkHttpClient()
                        val request = Request.Builder().url(urlString).build()
                        // The bar is determinate with a 0 to 100 range and the label starts at 0%.
                        // Both views are handed to the callback so it can update them.
                        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                        progressBar.max = 100
                        progressBar.isIndeterminate = false
                        val tvProgress = TextView(context)
                        tvProgress.text = "Downloading... 0%"
                        tvProgress.setPadding(16, 16, 16, 16)
                        val layout = LinearLayout(context)
                        layout.orientation = LinearLayout.VERTICAL
                        layout.setPadding(40, 30, 40, 30)
                        layout.addView(tvProgress)
                        layout.addView(progressBar)
                        // setCancelable(false) means back presses and outside touches do not close
                        // the dialog while the download runs.
                        val progressDialog = AlertDialog.Builder(context).setTitle("Downloading").setView(layout).setCancelable(false).create()
                        progressDialog.show()
                        val callback = DownloadVideoCallback(progressDialog, context, dataHandler, videoFileName, progressBar, tvProgress)
                        // enqueue returns at once, and OkHttp runs the request on its own thread
                        // and reports the response or failure to the callback. A new OkHttpClient
                        // is created on each click.
                        httpClient.newCall(request).enqueue(callback)
                    }
                }
                return
            }
            else -> {
                // Action ids without a branch, including 1, are ignored.
                return
            }
        }
    }
}
