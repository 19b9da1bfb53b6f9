/*
 * Sends locally stored error reports to the errors API and marks them as published. Each non-empty
 * list emitted by the DAO's unpublished-errors flow is logged, then sent as one batch, with the
 * network handler retrying the call once connected. On success, or on a 4xx rejection, the batch
 * ids are marked published. Other failures leave them unpublished. publish suspends for as long as
 * that flow keeps emitting.
 */
package com.welredor.android.internal.errorreporting

import com.welredor.android.common.isClientError
import com.welredor.android.common.log
import com.welredor.android.internal.errorreporting.api.ErrorsApi
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.filter
import retrofit2.HttpException

@ExperimentalCoroutinesApi
@FlowPreview
internal class ErrorPublisher(
    private val dao: ErrorDao,
    private val api: ErrorsApi,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    suspend fun publish() {
        try {
            dao.unpublishedErrors()
                .filter { it.isNotEmpty() }
                .log(logger, "Attempting to publish errors")
                .collect { errors ->
                    try {
                        val response = networkErrorHandler.retryWhenConnected {
                            api.reportError(errors.map { it.toErrorReportBody() })
                        }
                        // A non-2xx response becomes an HttpException, so the catch below treats
                        // it the same way as a thrown HTTP error.
                        if (!response.isSuccessful) throw HttpException(response)
                        dao.setPublished(*errors.map { it.id }.toLongArray())
                    } catch (e: Throwable) {
                        // client errors are marked as published so they are not sent again
                        if (e is HttpException && e.code().isClientError()) {
                            dao.setPublished(*errors.map { it.id }.toLongArray())
                        }
                    }
                }
        } catch (exception: Exception) {
            // Cancellation is the normal way collection stops, so it is not logged as a failure.
            if (exception !is CancellationException) {
                logger.e(exception) { "Failed to publish errors" }
            }
        }
    }
}
