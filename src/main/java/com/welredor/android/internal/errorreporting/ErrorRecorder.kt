/*
 * Declares the contract for saving an error entity, with a failure on the Left of Either. The
 * companion invoke lets callers write ErrorRecorder(dao, config, clock) to get an
 * ErrorRecorderImpl.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import com.welredor.android.config.ConfigProvider
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity

internal interface ErrorRecorder {
    /**
     * A quota failure or any other Throwable, kept so callers can tell the two apart.
     */
    sealed class RecordErrorFailure {
        object ErrorQuotaReached : RecordErrorFailure()

        data class Other(val e: Throwable) : RecordErrorFailure()
    }

    suspend fun recordError(
        errorEntity: ErrorEntity
    ): Either<RecordErrorFailure, Unit>

    companion object {
        internal operator fun invoke(
            errorDao: ErrorDao,
            configProvider: ConfigProvider,
            currentTimeFunc: () -> Long
        ): ErrorRecorder = ErrorRecorderImpl(
            errorDao = errorDao,
            configProvider = configProvider,
            currentTimeFunc = currentTimeFunc
        )
    }
}
