/*
 * Records one identification attempt as a debug action, keeping its optional expiry and whether
 * the insertion succeeded or the entry had already expired.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo
import java.util.Date

@RestrictTo
data class Identification(
    override val tag: String,
    override val alias: String,
    val expiry: Date?,
    override val priority: Int?,
    override val time: Date,
    val insertionResult: InsertionResult
) : Identify {

    enum class InsertionResult {
        Success,
        AlreadyExpired
    }
}
