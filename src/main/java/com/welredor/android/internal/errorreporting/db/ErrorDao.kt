/*
 * Room data access for the error table: inserts error rows, streams all or only unpublished rows
 * as flows, flags rows published by id, and deletes rows by timestamp, with one transaction that
 * runs delete, count and insert together.
 */
package com.welredor.android.internal.errorreporting.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import java.util.Date
import kotlinx.coroutines.flow.Flow

@Dao
internal abstract class ErrorDao {

    @Insert
    abstract suspend fun reportError(entity: ErrorEntity): Long

    @Query("DELETE FROM error")
    abstract suspend fun deleteAllErrors()

    @Transaction
    @Query("SELECT * FROM error WHERE isPublished=0")
    abstract fun unpublishedErrors(): Flow<List<ErrorEntity>>

    @Transaction
    @Query("SELECT * FROM error")
    abstract fun allErrors(): Flow<List<ErrorEntity>>

    @Query("Update error set isPublished=1 where id in (:ids)")
    abstract suspend fun setPublished(ids: LongArray)

    /**
     * Deletes rows at or before the date, so countErrors with the same date afterwards counts
     * every remaining row.
     */
    @Query("DELETE FROM error WHERE timeStamp <=:date")
    abstract suspend fun dropErrors(date: Date)

    @Query("SELECT COUNT(*) from error WHERE timeStamp >:date")
    abstract suspend fun countErrors(date: Date): Int

    // Drops errors older than the retention date, then stores the new one
    // only while fewer than maxToKeep errors remain.
    @Transaction
    open suspend fun cullAndAttemptToReportError(
        errorEntity: ErrorEntity,
        maxRetentionDate: Date,
        maxToKeep: Int
    ): Long? {
        dropErrors(maxRetentionDate)
        // With maxToKeep 50 and 50 rows left, this returns null and stores nothing; with 49 left,
        // it inserts and returns the new row id.
        return if (countErrors(maxRetentionDate) >= maxToKeep) null else reportError(errorEntity)
    }
}
