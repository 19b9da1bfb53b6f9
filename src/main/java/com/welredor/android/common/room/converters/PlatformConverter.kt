/*
 * Room type converters that store a Platform as its nameString text and rebuild it through
 * Platform.fromString.
 */
package com.welredor.android.common.room.converters

import androidx.room.TypeConverter
import com.welredor.android.context.Platform

internal object PlatformConverter {
    @TypeConverter
    fun fromPlatform(platform: Platform): String {
        return platform.nameString
    }

    @TypeConverter
    fun toPlatform(platform: String): Platform {
        return Platform.fromString(platform)
    }
}
