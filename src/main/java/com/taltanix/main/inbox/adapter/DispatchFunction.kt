/*
 * Wraps a target object and an integer kind in one Function1. Kind 0 plays or shares a video Uri
 * for a view holder. Kinds 1 and 2 turn collection elements and map entries into text, marking
 * self-references. Kind 4 calls a stored function with no arguments. Every other kind sets a
 * shared boolean flag.
 */
package com.taltanix.main.inbox.adapter

import android.content.Context
import android.net.Uri

import com.taltanix.main.inbox.VideoPlayAndShareHelper

import kotlin.collections.AbstractCollection
import kotlin.collections.AbstractMap
import kotlin.jvm.internal.Ref

// Several one-argument callbacks in one class; kind selects the one that runs.
class DispatchFunction(
    @kotlin.jvm.JvmField val target: kotlin.Any?,
    @kotlin.jvm.JvmField val kind: kotlin.Int,
) : kotlin.Function1<kotlin.Any?, kotlin.Any?> {

    override fun invoke(it: kotlin.Any?): kotlin.Any? {
        when (kind) {
            0 -> {
                val uri = it as Uri?
                if (uri != null) {
                    // If target is not this holder type, the cast throws ClassCastException. The
                    // holder's attachment layout is used only to get a Context.
                    val holder = target as ConversationDiscussionAdapter.VideoMessageViewHolder
                    val context: Context = holder.loadAttachmentLayout.context
                    VideoPlayAndShareHelper.shareOrPlayVideo(context, uri)
                }
                return Unit
            }
            // The identity check stops a collection that contains itself from recursing. A null
            // element gives "null".
            1 -> return if (it === (target as AbstractCollection<*>)) "(this Collection)" else it.toString()
            2 -> {
                val entry = it as Map.Entry<*, *>
                val target = target as AbstractMap<*, *>
                val key = if (entry.key === target) "(this Map)" else entry.key.toString()
                val value = if (entry.value === target) "(this Map)" else entry.value.toString()
                return "$key=$value"
            }
            4 -> {
                val fn = (target as () -> kotlin.Any?)
                return fn.invoke()
            }
            else -> {
                val target = target as Ref.BooleanRef
                // Returns false only for the first null argument. The flag then stays set, so
                // every later call returns true.
                if (target.element || it != null) return true
                target.element = true
                return false
            }
        }
    }
}
