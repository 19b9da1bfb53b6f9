/*
 * Deletes expired aliases by timing the earliest expiry in each alias list the DAO emits. When the
 * timer fires, the DAO deletes aliases expiring at that timestamp and the returned tags are
 * logged. Nothing runs until the returned Completable is subscribed.
 */
package com.welredor.android.identify

import com.welredor.android.identify.db.AliasDao
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class AliasExpiryHandler(
    private val dao: AliasDao,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) {
    fun run(): Completable =
        dao.aliases()
            .distinctUntilChanged()
            .switchMap { aliases ->
                val earliestExpiryOrNull = aliases.asSequence()
                    .mapNotNull { it.expiry?.time }
                    .minOrNull()

                // switchMap drops a pending timer whenever a new list arrives, and a list without
                // any expiry schedules nothing.
                earliestExpiryOrNull
                    ?.let { earliestExpiry ->
                        val delay = earliestExpiry - currentTimeFunc()

                        // An expiry already in the past gives a negative delay, so the timer fires
                        // at once.
                        Flowable.timer(delay, TimeUnit.MILLISECONDS)
                            .map { earliestExpiry }
                    }
                    ?: Flowable.empty()
            }
            .doOnNext { earliestExpiry ->
                val deletedTags = dao.deleteAliasesExpiringAt(earliestExpiry)
                logger.i { "Aliases deleted due to expiry: ${deletedTags.joinToString()}" }
            }
            .doOnError { e -> logger.e(e) { "Error deleting expired aliases" } }
            .subscribeOn(Schedulers.io())
            .ignoreElements()
}
