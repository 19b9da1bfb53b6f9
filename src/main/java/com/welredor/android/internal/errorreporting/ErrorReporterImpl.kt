/*
 * Reports errors in the background, one at a time: a call made while a report is still running is
 * dropped, not queued. Each accepted call stamps the time and launches a coroutine on the given
 * dispatcher. The coroutine reads a header from the script under a timeout and builds an
 * ErrorEntity from platform, user id and device data. It hands the entity to the recorder and logs
 * the outcome, then clears the in-progress flag in a finally block.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import com.welredor.android.context.PlatformProvider
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.internal.errorreporting.ErrorRecorder.RecordErrorFailure
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.internal.errorreporting.db.model.HostApp
import com.welredor.android.logging.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.rx2.awaitFirstOrElse
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

internal class ErrorReporterImpl(
    private val errorRecorder: ErrorRecorder,
    private val userIdProvider: UserIdProvider,
    internal val scriptProvider: ScriptProvider,
    private val platformProvider: PlatformProvider,
    private val appId: String?,
    private val appVersion: String?,
    private val manufacturer: String?,
    private val osVersion: String?,
    private val logger: Logger,
    private val coroutineScope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val currentTimeFunc: () -> Long
) : ErrorReporter {

    /**
     * Set by a successful compareAndSet in report and reset only by the launched coroutine's
     * finally block.
     */
    private val isReporting = AtomicBoolean(false)

    override fun report(message: String, throwable: Throwable?) {
        // don't proceed if already reporting an error
        if (!isReporting.compareAndSet(false, true)) return

        // Taken before launching, so the entity records when report was called rather than when
        // the coroutine ran.
        val timestamp = Date(currentTimeFunc())

        coroutineScope.launch(dispatcher) {
            try {
                // Any failure here, including the TimeoutCancellationException after
                // SCRIPT_TIMEOUT_MS, becomes "Error: " plus the exception's qualified class name,
                // so the report still goes ahead.
                val jsVersion = try {
                    withTimeout(SCRIPT_TIMEOUT_MS) {
                        // A stream error becomes an error string and an empty stream becomes
                        // fallbackScript(); either result still passes through the header
                        // extraction below.
                        scriptProvider.script
                            .onErrorReturn { "Error: ${it::class.qualifiedName}" }
                            .awaitFirstOrElse { fallbackScript() }
                            .let {
                                val result = SCRIPT_HEADER_REGEX.find(it)
                                val untruncated = result?.groupValues?.last() ?: it
                                untruncated.take(MAX_EXTRACTED_HEADER_SIZE)
                            }
                    }
                } catch (t: Throwable) {
                    "Error: ${t::class.qualifiedName}"
                }

                val platform = platformProvider.getPlatform()

                val userId = userIdProvider.userId()

                // Truncate message to (currently) 10kb.
                val truncatedMessage = message.take(MAX_SIZE)

                // A null manufacturer with osVersion "13" gives manufacturerData "Manufacturer
                // unavailable (13)".
                val errorEntity = ErrorEntity(
                    platform = platform,
                    scriptVersion = "v1.9.8",
                    scriptUrl = jsVersion,
                    timestamp = timestamp,
                    userId = userId,
                    message = truncatedMessage,
                    stackTrace = throwable?.stackTraceToString(),
                    hostApp = HostApp(
                        id = appId,
                        version = appVersion
                    ),
                    manufacturerData = "${manufacturer ?: "Manufacturer unavailable"} (${osVersion ?: "OS version unavailable"})"
                )

                when (val result = errorRecorder.recordError(errorEntity)) {
                    is Either.Right -> logger.d(message = reportSucceeded())
                    is Either.Left -> when (val failure = result.value) {
                        is RecordErrorFailure.Other -> logger.e(throwable, message = failureMessage(failure))
                        RecordErrorFailure.ErrorQuotaReached -> logger.e(throwable, message = quotaReachedMessage())
                    }
                }
            } catch (t: Throwable) {
                // Failures from the platform, user id or recorder calls are logged here instead of
                // escaping the coroutine.
                logger.e(throwable, t.reportErrorMessage())
            } finally {
                isReporting.set(false)
            }
        }
    }
}
