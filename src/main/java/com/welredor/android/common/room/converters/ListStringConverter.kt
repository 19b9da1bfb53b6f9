/*
 * Room type converters that store a string list as one comma-joined string and split it back.
 */
package com.welredor.android.common.room.converters

import androidx.room.TypeConverter
import kotlin.jvm.JvmStatic

object ListStringConverter {
    @JvmStatic
    @TypeConverter
    fun fromList(value: List<String>): String {
        return value.joinToString(",")
    }

    @JvmStatic
    @TypeConverter
    fun toList(value: String): List<String> {
        // Splitting an empty string would give a list holding one empty string, so empty text maps
        // to an empty list.
        return if (value == "") listOf() else value.split(",")
    }
}
