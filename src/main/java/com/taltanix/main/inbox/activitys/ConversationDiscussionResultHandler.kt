/*
 * Receives the results that ConversationDiscussionActivity gets back from pickers and from its
 * overflow menu. For picker results, action 2 handles media and camera results; action 1 and all
 * other actions simply pass the returned data URI to handleFileSelected. Video picked in action 2
 * is first copied into a temp file and handed on as a FileProvider URI. When action 2 does not
 * hand off a picked URI, it falls back to the pending cameraImageUri and clears it after use. Menu
 * clicks use the item ids 1 to 4 added by ConversationDiscussionClickListener kind 0.
 */
package com.taltanix.main.inbox.activitys

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.taltanix.main.CancelClickListener
import com.taltanix.main.CarAdviewSingle
import com.taltanix.main.MyApplication
import com.taltanix.main.inbox.Utils
import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.Utility
import com.garvolix.taltanix.R

import java.io.File
import java.io.FileOutputStream

class ConversationDiscussionResultHandler(
    private val activity: ConversationDiscussionActivity,
    private val action: Int,
) : PopupMenu.OnMenuItemClickListener, ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // Set only when the copy succeeds and the temp file is non-empty; the FileProvider
        // hand-off below depends on it.
        var videoFile: File? = null
        when (action) {
            1 -> {
                if (result.resultCode == AppCompatActivity.RESULT_OK) {
                    val fileUri = result.data?.data
                    if (fileUri != null) activity.handleFileSelected(fileUri)
                }
            }

            2 -> {
                val contentUri: Uri

                if (result.resultCode == AppCompatActivity.RESULT_OK) {
                    val data: Intent? = result.data
                    val dataUri = data?.data
                    if (dataUri != null) {
                        contentUri = dataUri
                        // A null MIME type from getType counts as non-video.
                        if (activity.contentResolver.getType(contentUri)?.startsWith("video") == true) {

                            try {
                                val inputStream = activity.contentResolver.openInputStream(contentUri)
                                if (inputStream != null) {
                                    val tempVideoFile = Utils.createTempVideoFile(activity)
                                    // use closes both streams, even when copyTo throws.
                                    FileOutputStream(tempVideoFile).use { output ->
                                        inputStream.use { input ->
                                            input.copyTo(output)
                                        }
                                    }
                                    // A zero-length copy counts as a failure, so nothing is handed
                                    // off for an empty video.
                                    if (tempVideoFile.exists() && tempVideoFile.length() != 0L) {
                                        tempVideoFile.absolutePath
                                        videoFile = tempVideoFile
                                    } else {
                                        tempVideoFile.absolutePath
                                        Toast.makeText(activity, "Videon kopiointi epäonnistui", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    contentUri.toString()
                                    Toast.makeText(activity, "Videon lataus epäonnistui", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                Toast.makeText(activity, "Virhe videota kopioitaessa", Toast.LENGTH_SHORT).show()
                            }

                            videoFile?.let { file ->
                                val content_uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file)
                                activity.handleFileSelected(content_uri)
                                return
                            }
                            return
                        } else if (activity.cameraImageUri == null) {
                            activity.handleFileSelected(contentUri)
                            return
                        }
                        // A non-video URI falls through to the camera branch below when a
                        // camera image is pending.
                    }
                }

                // This step is also reached when the result is not OK or carries no data URI. The
                // capture is then checked by looking for its last path segment inside cacheDir.
                if (activity.cameraImageUri != null) {
                    val fileName = activity.cameraImageUri!!.lastPathSegment.toString()
                    val localFile = File(activity.cacheDir, fileName)
                    if (!localFile.exists()) {
                        // On failure cameraImageUri is left set, so a later result can still try
                        // the same capture.
                        Toast.makeText(activity, activity.getString(R.string.pickFailed), Toast.LENGTH_LONG).show()
                    } else {
                        activity.handleFileSelected(activity.cameraImageUri!!)
                        // Clearing the URI after hand-off stops a later result from sending the
                        // same photo again.
                        activity.cameraImageUri = null
                    }
                }
            }

            else -> {
                if (result.resultCode == AppCompatActivity.RESULT_OK) {
                    val fileUri = result.data?.data
                    if (fileUri != null) activity.handleFileSelected(fileUri)
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val result: Boolean
        when (item.itemId) {
            1 -> {
                // The ad number is the text after the last slash of the inbox uri. For example,
                // ".../12345678" gives "12345678", which must be non-blank and match
                // Utility.digitsPattern before the ad screen opens.
                val inboxAdNumber = activity.inboxItem!!.uri!!.substringAfterLast("/")
                val isAdNumber = inboxAdNumber.length != 0 && inboxAdNumber.trim().length != 0 &&
                    Utility.digitsPattern.matcher(inboxAdNumber).matches()

                if (isAdNumber) {
                    val i = Intent(activity, CarAdviewSingle::class.java)
                    i.putExtra("fullAdId", inboxAdNumber)
                    i.putExtra("classname", "")
                    i.putExtra("imagesFrom", "Search")
                    activity.startActivity(i)
                }

                // The show_ad event is logged even when no ad screen was opened.
                val bundle = Bundle()
                bundle.putString("content_location", "top_options")
                bundle.putString("content_name", "show_ad")
                bundle.putString("content_type", "conversations")
                MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
                result = true
            }

            2 -> {
                // The archive task takes a list, so the single conversation is wrapped in one.
                // isSending is set before execute, so the flag is already true when the task
                // starts.
                val allMessages = ArrayList<BeanMainInboxItem>()
                allMessages.add(activity.inboxItem!!)
                val archiveTask = activity.MessageArchiveTask(allMessages)
                activity.isSending = true
                archiveTask.execute()
                result = true
            }

            3 -> {
                val msgTv = TextView(activity)
                msgTv.setTextColor(Color.BLACK)

                msgTv.text = "Oletko varma, että haluat poistaa keskustelun?\nPoistettua keskustelua ei voi palauttaa."

                msgTv.textSize = 14f
                msgTv.setPadding(30, 30, 5, 30)

                val tView = TextView(activity)
                tView.text = "Poista Keskustelu"
                tView.textSize = 20f
                tView.setTextColor(Color.BLACK)
                tView.setPadding(20, 30, 5, 10)
                tView.setTextAppearance(R.style.roboto_medium)

                // Only the positive button deletes, through ConversationDialogClickListener with
                // code 2; "Ei" goes to CancelClickListener.
                val dialog: AlertDialog = MaterialAlertDialogBuilder(activity)
                    .setCustomTitle(tView)
                    .setView(msgTv)
                    .setPositiveButton("Poista keskustelu", ConversationDialogClickListener(activity, 2))
                    .setNegativeButton("Ei", CancelClickListener(1))
                    .create()

                // The show listener must be attached before show(), or it would not run for this
                // display.
                dialog.setOnShowListener(DialogColorListener(dialog, 0))
                dialog.show()

                val bundle = Bundle()
                bundle.putString("content_location", "top_options")
                bundle.putString("content_name", "delete_conversation")
                bundle.putString("content_type", "conversations")
                MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
                result = true
            }

            4 -> {
                result = true
                // Block and unblock share this path, labelled "top_options" here and
                // "user_blocked_modal" in the click listener's fallback branch.
                ConversationDiscussionActivity.MessageBlockAndUnblockTask(activity, "top_options").execute()
            }

            else -> result = false
        }
        // Returning false for unknown ids marks the click as not handled here.
        return result
    }
}
