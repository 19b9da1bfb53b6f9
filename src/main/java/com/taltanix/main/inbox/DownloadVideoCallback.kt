/*
 * Streams an OkHttp video response into a file in the app's external Movies directory, showing
 * download progress in a bar and a percentage label. When the download ends it passes a
 * FileProvider content Uri to dataHandler, or null if it failed. OkHttp calls these methods on a
 * background thread, so all view updates and the dataHandler call are posted to the main looper.
 * The handled outcomes dismiss the dialog before calling dataHandler.
 */
package com.taltanix.main.inbox

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.garvolix.taltanix.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DownloadVideoCallback(
    private val alertDialog: AlertDialog,
    private val context: Context,
    private val dataHandler: (Uri?) -> Any?,
    private val fileName: String,
    private val videoProgressBar: ProgressBar,
    private val videoProgressText: TextView
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Handler(Looper.getMainLooper()).post {
            alertDialog.dismiss()
            dataHandler(null)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (response.isSuccessful && body != null) {
            val contentLength = body.contentLength()
            // A content length of zero or less is stored as -1, and progress updates are then
            // skipped.
            val totalSize = if (contentLength > 0) contentLength else -1L
            val inputStream = body.byteStream()

            // If a file with this name already exists, opening the stream below overwrites it.
            val videoFile = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), fileName)

            val fileOutputStream = try {
                FileOutputStream(videoFile)
            } catch (e: Exception) {
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post {
                    alertDialog.dismiss()
                    dataHandler(null)
                }
                return
            }

            try {
                val byteArray = ByteArray(8 * 1024)
                var totalDownloaded = 0L

                var c: Int
                while (inputStream.read(byteArray).also { c = it } != -1) {
                    fileOutputStream.write(byteArray, 0, c)
                    totalDownloaded += c

                    if (totalSize > 0L) {
                        // The code multiplies before dividing so the integer percentage keeps its
                        // precision: 4096 bytes of 16384 gives 409600 / 16384 = 25.
                        val progress = (100 * totalDownloaded / totalSize).toInt()
                        // One runnable is posted for each chunk read. Each runnable captures its
                        // own progress value.
                        Handler(Looper.getMainLooper()).post {
                            videoProgressBar.progress = progress
                            videoProgressText.text = "$progress%"
                        }
                    }
                }

                fileOutputStream.flush()
                fileOutputStream.close()
                inputStream.close()

                val videoUri: Uri? = try {
                    // getUriForFile throws if the file lies outside the provider's configured
                    // paths, so the catch yields a null Uri.
                    FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), videoFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                Handler(Looper.getMainLooper()).post {
                    alertDialog.dismiss()
                    dataHandler(videoUri)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // runCatching keeps a second close error from skipping the null callback.
                runCatching { fileOutputStream.close() }
                runCatching { inputStream.close() }
                Handler(Looper.getMainLooper()).post {
                    alertDialog.dismiss()
                    dataHandler(null)
                }
            }
        } else {
            // Closing the response releases the connection when it failed or had no body.
            response.close()
            Handler(Looper.getMainLooper()).post {
                alertDialog.dismiss()
                dataHandler(null)
            }
        }
    }
}
