/*
 * Computes an end timestamp in milliseconds: the current time plus a jitter derived from the
 * configured jitter seconds. The first configuration value is converted to milliseconds, passed
 * through jitterDistributor, and then added to getCurrentTime(), while the caller blocks.
 */
package com.welredor.android.jitter

import com.welredor.android.config.ConfigProvider
import com.welredor.android.errorreporting.ErrorReporter
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit

internal class JitterEndTimeProducer(
    private val configProvider: ConfigProvider,
    private val scheduler: Scheduler,
    private val errorReporter: ErrorReporter,
    private val jitterDistributor: (Long) -> Long,
    private val getCurrentTime: () -> Long
) {
    /**
     * For example, a jitterTimeInSeconds of 30 becomes 30000 ms, and if the distributor returns
     * 12000, the result is now + 12000. An error or the 5 s timeout is reported and falls back to
     * a jitter of 0, which yields the current time. An empty stream instead returns 0L.
     */
    fun getJitterEndTimeInMs(): Long =
        configProvider
            .configuration
            .map { TimeUnit.MILLISECONDS.convert(it.jitterTimeInSeconds, TimeUnit.SECONDS) }
            .map(jitterDistributor)
            .timeout(5000, TimeUnit.MILLISECONDS, scheduler) // prevent being blocked forever
            .doOnError {
                errorReporter.report("Error getting jitter value", it)
            }
            .onErrorReturn { 0L }
            .map { jitterTimeInMs -> getCurrentTime() + jitterTimeInMs }
            .subscribeOn(scheduler)
            .blockingFirst(0L)
}
