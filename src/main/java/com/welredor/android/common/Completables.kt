package com.welredor.android.common

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicInteger

object Completables {

    /**
     * All [Completable] sources will be executed concurrently.
     * Each source's error is turned into a value, so one failing source does not cut the merge short.
     * The resulting [Completable] fails with the first error that reaches it, otherwise it completes.
     */
    fun safeMergeArray(vararg sources: Completable): Completable {
        // Counts results not yet received; each emitted value decrements it once.
        val activeSources = AtomicInteger(sources.size)
        return Single.merge(sources.map { completable ->
            completable
                .toSingleDefault(None as Option<Throwable>)
                .onErrorReturn { Some(it) }
        }).takeUntil {
            activeSources.decrementAndGet() == 0 && it.isDefined()
        }.flatMapCompletable {
            // A Some carries a source's error; flatMapCompletable fails on the first one and drops
            // any later results.
            when (it) {
                is None -> Completable.complete()
                is Some -> Completable.error(it.t)
            }
        }
    }
}
