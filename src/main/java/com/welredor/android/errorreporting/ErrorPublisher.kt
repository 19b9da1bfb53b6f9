/*
 * Uploads locally stored error records that are not yet published to the error API, but only while
 * the device has a network connection. publish turns the connectivity status into a connected flag
 * and starts a new publishing pass each time it changes to true. doPublishErrors reads the
 * unpublished records from the DAO as a stream of lists and hands each record to publishError.
 * publishError marks a record reported on success or on a client HTTP error and turns every
 * failure into completion, so one bad record does not end the pass.
 */
package com.welredor.android.errorreporting

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.common.isClientError
import com.welredor.android.common.log
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.errorreporting.api.model.ReportErrorBody
import com.welredor.android.errorreporting.db.ErrorDao
import com.welredor.android.errorreporting.db.model.ErrorEntity
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import retrofit2.HttpException

internal class ErrorPublisher(
    private val api: ErrorApi,
    private val dao: ErrorDao,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    /*
      Do not publish anything if the network is not connected but wait until there is a connection, at which point
      we publish all un-published errors.
    */
    internal fun publish(): Completable = networkConnectivityProvider
        .observable
        .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
        .distinctUntilChanged()
        .switchMapCompletable {
            // switchMapCompletable disposes the running pass when the flag flips to false, and
            // Completable.never() keeps publish() alive until connectivity returns;
            // distinctUntilChanged stops repeated statuses from restarting the pass.
            when (it) {
                true -> doPublishErrors()
                false -> Completable.never()
            }
        }

    private fun doPublishErrors(): Completable = dao.unpublishedErrors()
        .doOnError { e ->
            // Stored errors too large to be read back are dropped
            if (e is SQLiteBlobTooBigException) {
                // This deletes every stored error, including readable ones, before the stream is
                // resumed below.
                dao.deleteAllErrors()
            }
        }
        .onErrorResumeNext { e: Throwable ->
            if (e is SQLiteBlobTooBigException) {
                // Completing empty ends this pass quietly; any other read failure is passed on and
                // fails publish() itself.
                Flowable.empty<List<ErrorEntity>>()
            } else {
                Flowable.error<List<ErrorEntity>>(e)
            }
        }
        .filter { it.isNotEmpty() }
        .log(logger, "Attempting to publish errors")
        .flatMapCompletable { errors ->
            Observable.fromIterable(errors)
                .flatMapCompletable { publishError(it) }
        }

    /**
     * toSingleDefault turns the call into a Single so the network handler's transformer can be
     * composed onto it. onErrorComplete means a failure other than a client error leaves the
     * record unreported for a later pass.
     */
    private fun publishError(error: ErrorEntity): Completable =
        api
            .reportError(error.toReportErrorBody())
            .toSingleDefault(true)
            .compose(networkErrorHandler.retryWhenConnected())
            .ignoreElement()
            .doOnError { e ->
                // A client error will not succeed on retry, so the error is marked as reported
                if (e is HttpException && e.code().isClientError()) {
                    dao.setReported(error.id)
                }
            }
            .doOnComplete { dao.setReported(error.id) }
            .onErrorComplete()

    /**
     * Arguments are positional, so their order must match the ReportErrorBody constructor.
     */
    private fun ErrorEntity.toReportErrorBody(): ReportErrorBody = ReportErrorBody(
        userId,
        domain,
        url,
        referrer,
        errorMessage,
        stackTrace,
        additionalDetails,
        userAgent
    )
}
