/*
 * Parcelable message attachment. Gson binds filename, type and url to JSON keys, while localPath
 * has no annotation and holds a local Uri.
 */
package com.taltanix.main.inbox.model

import android.net.Uri
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class Attachment(@SerializedName("filename") var filename: String? = null,
    var localPath: Uri? = null,
                      @SerializedName("type") var type: String? = null,
                      @SerializedName("url") var url: String? = null): Parcelable
