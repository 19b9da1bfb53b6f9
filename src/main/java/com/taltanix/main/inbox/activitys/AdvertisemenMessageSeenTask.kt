package com.taltanix.main.inbox.activitys

import com.taltanix.main.inbox.model.BeanMainInboxItem
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Marks the advertisement of the first item in the list as seen by the current user.
 * Nothing is posted if the list is empty.
 */
internal suspend fun markFirstAdvertisementSeen(items: List<BeanMainInboxItem>) {
    // Only the first item is reported; its itemAdvertisement must be non-null or the !! throws. An
    // empty list posts nothing.
    items.firstOrNull()?.let { item ->
        val params = JSONObject()
            .put("userUuid", Utility.getUuid())
            .put("userId", Utility.getUserId())
            .put("advertisementId", item.itemAdvertisement!!.id)
            .put("advertisementUuid", item.itemAdvertisement!!.advertisementUuid)
        val url = Url.getInternalApiUrl() + "inbox/advertisement/seen"
        val rest = RestClient(url)
        rest.postJDataToServer(url, params)
    }
    withContext(Dispatchers.Main) {
    }
}
