/*
 * Room entity for one stored error report, with its time, publish state, user and page context.
 */
package com.welredor.android.errorreporting.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.util.Date

@Entity
@TypeConverters
data class ErrorEntity (
    @PrimaryKey
    val id: Long = 0,
    val time: Date,
    val published: Boolean,
    val userId: String?,
    val domain: String? ,
    val url: String?,
    val referrer: String? ,
    val errorMessage: String,
    val stackTrace: String? ,
    val additionalDetails: String? ,
    val userAgent: String
)
