package com.taltanix.main.inbox

import android.text.style.ClickableSpan
import android.view.View
import com.taltanix.util.Utility

/**
 * A "lat,lng" text in a message; a tap opens the point in a map app.
 */
class LocationClickableSpan(private val coordinates: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        val latLng = coordinates.replace(" ", "")
        Utility.openUrlInBrowser(widget.context, "geo:$latLng?q=$latLng")
    }
}
