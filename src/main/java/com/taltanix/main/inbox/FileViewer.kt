package com.taltanix.main.inbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Opens a local attachment in an app that can show its type, with read access to the uri.
 */
fun launchFileViewerActivity(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, context.contentResolver.getType(uri))
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(context, "Tiedostoa ei voi avata", Toast.LENGTH_SHORT).show()
    }
}
