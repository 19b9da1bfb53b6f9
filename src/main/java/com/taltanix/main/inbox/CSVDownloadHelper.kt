/*
 * Fetches the file at url with OkHttp, writes it into the activity's cacheDir under fileName, then
 * offers it through a share chooser. shareOrDownload shows a non-cancelable progress dialog first,
 * and every outcome (network failure, unsuccessful status, write error or a finished file) is
 * posted to the main looper with that dialog, the activity and callback. Only a non-null Uri
 * reaching callback leads to share.
 */
package com.taltanix.main.inbox

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.garvolix.taltanix.R
import com.taltanix.main.inbox.activitys.ConversationDiscussionActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads a text or CSV attachment into cacheDir and offers it to other apps. OkHttp answers on
 * a background thread, so each outcome is posted to the main looper as a DownloadResultRunnable
 * or PdfPreviewRunnable, which close the dialog and report.
 */
class CSVDownloadHelper(
    private val activity: ConversationDiscussionActivity,
    private val url: String,
    private val fileName: String
) {

    fun shareOrDownload() {
        val progressDialog = AlertDialog.Builder(activity)
            .setTitle("Downloading")
            .setView(ProgressBar(activity))
            .setCancelable(false)
            .create()
        progressDialog.show()

        val handler = Handler(Looper.getMainLooper())
        // Takes Any? so the runnables can pass a result of any type; a non-null value is cast to
        // Uri, so anything else would throw here.
        val callback: (Any?) -> Any? = { uri ->
            if (uri != null) {
                share(uri as Uri)
            }
        }

        val request = Request.Builder().url(url).build()
        PdfPreviewHelper.httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post(DownloadResultRunnable(progressDialog, activity, e, callback, 3))
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    // The body will not be read on this path, so the response is closed before
                    // reporting.
                    response.close()
                    handler.post(DownloadResultRunnable(progressDialog, activity, response, callback, 1))
                    return
                }
                // A repeated name overwrites the earlier copy in cacheDir.
                val file = File(activity.cacheDir, fileName)
                try {
                    // use closes both streams even when copyTo throws, so a failed write leaves no
                    // open handles.
                    response.body!!.byteStream().use { input ->
                        FileOutputStream(file).use { output -> input.copyTo(output) }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    handler.post(PdfPreviewRunnable(progressDialog, activity, callback, 1))
                    return
                }
                // The cached file is exposed through the FileProvider authority from resources, so
                // the receiving app gets a content Uri rather than a file path.
                val uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file)
                handler.post(DownloadResultRunnable(progressDialog, uri, activity, callback))
            }
        })
    }

    private fun share(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        // Falls back to text/plain when the resolver reports no type.
        intent.type = activity.contentResolver.getType(uri) ?: "text/plain"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Without this grant the chosen app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "Share file via"))
    }
}
