package com.taltanix.main.inbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable

object VideoPlayAndShareHelper {

    /**
     * The chooser is built on the share intent, and the view intent is added as an extra first
     * choice. Both intents carry the read grant so the chosen app can open a content URI.
     */
    fun shareOrPlayVideo(context: Context, videoUri: Uri) {
        // Create the video play intent
        val playIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(videoUri, "video/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Create the share intent
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, videoUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        var initialIntents: Array<Parcelable> = arrayOf(playIntent)

        // Use Intent.createChooser with share intent as the base and play intent as an initial intent
        val chooserIntent = Intent.createChooser(shareIntent, "Share or Play Video").apply {
            putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)
        }

        // Start the chooser intent
        context.startActivity(chooserIntent)
    }
}
