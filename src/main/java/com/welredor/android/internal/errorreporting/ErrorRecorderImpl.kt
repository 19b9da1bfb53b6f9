/*
 * Records an error entity under a rate quota. It reads the configuration, using fallbackConfig()
 * if that stream completes empty, and works out where the quota window starts. The DAO then culls
 * and stores the entity against errorQuotaLimit. Thrown exceptions become
 * RecordErrorFailure.Other.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import arrow.core.flatMap
import arrow.core.left
import arrow.core.right
import com.welredor.android.config.ConfigProvider
import com.welredor.android.internal.errorreporting.ErrorRecorder.RecordErrorFailure
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import kotlinx.coroutines.rx2.awaitFirstOrElse
import java.util.Date
import java.util.concurrent.TimeUnit

internal class ErrorRecorderImpl(
    private val errorDao: ErrorDao,
    private val configProvider: ConfigProvider,
    private val currentTimeFunc: () -> Long
) : ErrorRecorder {

    override suspend fun recordError(entity: ErrorEntity): Either<RecordErrorFailure, Unit> =
        Either.catch {
            // With a clock of 1,000,000 ms and a 60 s quota period, the window computed below
            // starts at 940,000 ms.
            val config = configProvider.getConfiguration().awaitFirstOrElse { fallbackConfig() }
            // start of the quota window: errors older than this no longer count towards the limit
            val lastErrorWindowDate = Date(
                currentTimeFunc() - TimeUnit.MILLISECONDS.convert(config.errorQuotaPeriodInSeconds, TimeUnit.SECONDS)
            )
            errorDao.cullAndAttemptToReportError(entity, lastErrorWindowDate, config.errorQuotaLimit)
        }.mapLeft { t ->
            RecordErrorFailure.Other(t)
        }.flatMap {
            // A null DAO result is treated as the quota being reached, and any non-null value
            // counts as success.
            if (it == null) {
                RecordErrorFailure.ErrorQuotaReached.left()
            } else {
                Unit.right()
            }
        }
}
