/*
 * Lets Room store HostApp columns as JSON text, with one shared HostAppJsonAdapter converting both
 * ways; reading malformed text can throw IOException.
 */
package com.welredor.android.internal.errorreporting.db.model

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import java.io.IOException

internal object HostAppConverter {
    private val adapter = HostAppJsonAdapter(Moshi.Builder().build())

    @TypeConverter
    @Throws(IOException::class)
    fun toHostApp(hostApp: String): HostApp? {
        return adapter.fromJson(hostApp)
    }

    @TypeConverter
    fun fromHostApp(hostApp: HostApp): String =
        adapter.toJson(hostApp)
}
