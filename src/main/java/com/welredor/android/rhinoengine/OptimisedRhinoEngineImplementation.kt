/*
 * Converts engine model objects (events, environment, state-sync query states and nested maps and
 * lists) into Rhino objects and arrays that scripts can read. The work starts at toNativeArray,
 * which turns each Event into an object. Nested maps, lists and query states are converted by
 * recursive calls that all share one Context and scope. Every object is an AlwaysStringKeyObject
 * whose properties are defined with ScriptableObject.EMPTY, meaning no attribute flags are set.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

/**
 * The cast uses erased generics, so casting to Map<String, Any> only checks that the value is a
 * Map and never checks its keys or values.
 */
private inline fun <reified T> Any.castOrNull(): T? = this as? T

/**
 * Converts a query state's untyped state value. A Map or List becomes a Rhino object or array, and
 * numbers, strings and booleans pass through unchanged. Anything else, including a failed cast,
 * becomes null because the early return leaves the whole function.
 */
private fun mapQueryState(o: Any, cx: Context, scope: Scriptable): Any? =
    when (o) {
        is Map<*, *> -> (o.castOrNull<Map<String, Any>>() ?: return null).toNativeJs(cx, scope)
        is List<*> -> (o.castOrNull<List<Any>>() ?: return null).toNativeJs(cx, scope)
        is Number, is String, is Boolean -> o
        else -> null
    }

private fun List<Any>.toNativeJs(cx: Context, scope: Scriptable): Scriptable =
    map {
        // Elements of an unsupported type become null slots, so the JS array keeps the same length
        // and order as the list.
        when (it) {
            is Map<*, *> -> it.castOrNull<Map<String, Any>>()?.toNativeJs(cx, scope)
            is List<*> -> it.castOrNull<List<Any>>()?.toNativeJs(cx, scope)
            is Number, is String, is Boolean -> it
            else -> null
        }
    }.toTypedArray().let { cx.newArray(scope, it) }

private fun Map<String, Any>.toNativeJs(cx: Context, scope: Scriptable): Scriptable =
    AlwaysStringKeyObject(scope).apply {
        // Unlike the list conversion, values that are not maps, lists or query states pass through
        // unchanged, and null values are kept.
        keys.forEach { key ->
            defineProperty(
                key,
                when (val value = get(key)) {
                    is Map<*, *> -> (value as Map<String, Any>).toNativeJs(cx, scope)
                    is List<*> -> (value as List<Any>).toNativeJs(cx, scope)
                    is StateSyncQueryState -> value.toNativeJs(cx, scope)
                    else -> value
                },
                ScriptableObject.EMPTY
            )
        }
    }

private fun StateSyncQueryState.toNativeJs(cx: Context, scope: Scriptable): Scriptable =
    AlwaysStringKeyObject(scope).apply {
        // Always defines exactly these five keys. The state goes through mapQueryState because its
        // type is not fixed.
        defineProperty("checksum", checksum, ScriptableObject.EMPTY)
        defineProperty("tags", tags.toNativeJs(cx, scope), ScriptableObject.EMPTY)
        defineProperty("state", mapQueryState(state, cx, scope), ScriptableObject.EMPTY)
        defineProperty("result", result.toNativeJs(cx, scope), ScriptableObject.EMPTY)
        defineProperty("activations", activations.toNativeJs(cx, scope), ScriptableObject.EMPTY)
    }

private fun Environment.toNativeObject(cx: Context, scope: Scriptable): Scriptable =
    AlwaysStringKeyObject(scope).apply {
        // A null field is left off the object, so a script sees an absent property rather than
        // null.
        if (sessionId != null) defineProperty("sessionId", sessionId, ScriptableObject.EMPTY)
        if (viewId != null) defineProperty("viewId", viewId, ScriptableObject.EMPTY)
        // If segments is not a Map, the cast fails and the key is still defined, but with a null
        // value.
        if (segments != null) defineProperty("segments", segments?.castOrNull<Map<String, Any>>()?.toNativeJs(cx, scope), ScriptableObject.EMPTY)
        if (lookalikeModels != null) defineProperty("lookalikeModels", lookalikeModels?.castOrNull<Map<String, Any>>()?.toNativeJs(cx, scope), ScriptableObject.EMPTY)
    }

private fun Event.toNativeObject(cx: Context, scope: Scriptable): Scriptable =
    AlwaysStringKeyObject(scope).apply {
        // Unlike Environment, every key is defined even when its value is null, and the session
        // and view keys use snake_case.
        defineProperty("name", name, ScriptableObject.EMPTY)
        defineProperty("properties", properties.toNativeJs(cx, scope), ScriptableObject.EMPTY)
        defineProperty("time", time, ScriptableObject.EMPTY)
        defineProperty("session_id", sessionId, ScriptableObject.EMPTY)
        defineProperty("view_id", viewId, ScriptableObject.EMPTY)
    }

/**
 * Builds one JS array with each event's object at the same index as the event.
 */
internal fun List<Event>.toNativeArray(cx: Context, scope: Scriptable): Scriptable =
    map { it.toNativeObject(cx, scope) }.toTypedArray().let { cx.newArray(scope, it) }
