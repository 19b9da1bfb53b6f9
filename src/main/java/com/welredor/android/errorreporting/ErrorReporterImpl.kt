/*
 * Stores reported errors in the local database for later publishing, limited by a quota taken from
 * the configuration. report ignores HTTP exceptions and then combines the first user id, the first
 * configuration and a header extracted from the script. Next it counts stored errors against the
 * quota window, inserts a new entity only when under the limit, and drops errors older than the
 * window. The subscription is fire-and-forget, and its failures are only logged. The lock and the
 * reportingError flag reject a report call that re-enters while an earlier one is still being
 * built and subscribed.
 */
package com.welredor.android.errorreporting

import android.annotation.SuppressLint
import com.welredor.android.common.UserAgentProvider
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.errorreporting.db.ErrorDao
import com.welredor.android.errorreporting.db.model.ErrorEntity
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.logging.Logger
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.Synchronized
import retrofit2.HttpException

/**
 * Returns epoch milliseconds, which are used both for the quota window start and for timeReported.
 */
typealias CurrentTimeFunc = () -> Long

internal class ErrorReporterImpl(
    private val configProvider: ConfigProvider,
    private val scriptProvider: ScriptProvider,
    private val dao: ErrorDao,
    private val userIdProvider: UserIdProvider,
    private val userAgentProvider: UserAgentProvider,
    private val manufacturer: String,
    private val osVersion: String,
    private val appId: String,
    private val appVersion: String,
    private val logger: Logger,
    private val currentTimeFunc: CurrentTimeFunc
) : ErrorReporter {

    private val reportingError: AtomicBoolean = AtomicBoolean()

    /**
     * Prints the full trace, including causes, into an in-memory buffer and decodes it as UTF-8.
     */
    private fun stackTraceToString(e: Throwable): String =
        ByteArrayOutputStream().run {
            e.printStackTrace(PrintStream(this))
            toString("UTF-8")
        }

    @Synchronized
    @SuppressLint("CheckResult")
    override fun report(message: String, e: Throwable?) {
        if (e is HttpException) {
            // Do not report HTTP errors
            return
        }

        if (reportingError.get()) {
            logger.e(IllegalStateException("Loop detected")) {
                "Cycle detected when reporting error"
            }
            return
        }

        try {
            reportingError.set(true)
            // If the user id or the configuration fails, the whole report fails and is logged; a
            // script failure only yields an empty header.
            Singles.zip(
                userIdProvider.userIdObservable().firstOrError(),
                configProvider.configuration.firstOrError(),
                scriptProvider
                    .script
                    .firstOrError()
                    .map { script ->
                        SCRIPT_HEADER_REGEX.find(script)
                            ?.groupValues
                            ?.last()
                            ?.take(MAX_EXTRACTED_HEADER_SIZE)
                            .orEmpty()
                    }
                    .onErrorReturn { "" }
            )
                .flatMapCompletable { (userId, sdkConfig, script) ->
                    val beforeTime = Date(currentTimeFunc() - sdkConfig.errorQuotaPeriodInSeconds * 1000L)

                    // The window starts errorQuotaPeriodInSeconds before now, e.g. a period of
                    // 3600 with now at 10,000,000 ms gives 6,400,000 ms.
                    dao.countErrors(beforeTime)
                        .firstOrError()
                        .doOnSuccess {
                            // With a limit of 10 and a count of 10, nothing is stored, but old
                            // errors are still dropped below.
                            if (it < sdkConfig.errorQuotaLimit) {
                                // The message is cut to MAX_SIZE (10240) characters, and the
                                // script header is stored as the referrer.
                                dao.reportError(
                                    ErrorEntity(
                                        timeReported = Date(currentTimeFunc()),
                                        published = false,
                                        userId = userId,
                                        referrer = script,
                                        errorMessage = message.take(MAX_SIZE),
                                        stackTrace = e?.let { throwable -> stackTraceToString(throwable) },
                                        additionalDetails = "Android SDK v1.5.12 (37)",
                                        userAgent = userAgentProvider.getUserAgent(),
                                        domain = "$appId ($appVersion)",
                                        url = "$manufacturer ($osVersion)"
                                    )
                                )
                            }
                            // Errors older than the quota period are dropped
                            dao.dropErrors(beforeTime)
                        }.ignoreElement()
                }
                .subscribeBy(
                    onError = { logger.e(it) { "Could not report error" } },
                    onComplete = {}
                )
        } catch (t: Throwable) {
            logger.e(t) { "Unhandled exception starting reporting error" }
        } finally {
            // Resetting in finally keeps a thrown exception from leaving the flag set, which would
            // reject every later report as a loop.
            reportingError.set(false)
        }
    }

    companion object {
        private val SCRIPT_HEADER_REGEX = "/\\*\\! (.*) \\*/.*".toRegex(RegexOption.DOT_MATCHES_ALL)

        /**
         * Cap in characters applied to the extracted script header.
         */
        const val MAX_EXTRACTED_HEADER_SIZE = 100

        private const val MAX_SIZE = 10240
    }
}
