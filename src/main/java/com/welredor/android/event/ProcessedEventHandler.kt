package com.welredor.android.event

import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * The caller owns the returned Disposable and must dispose it to stop the handler and release its
 * resources.
 */
interface ProcessedEventHandler {

    /**
     * Start a custom handler for processing the events recorded on app.
     *
     * @param events Processed events stream.
     * @param eventDao Access original events database.
     * @return A Disposable that will clean up any resources when disposed.
     */
    fun start(events: Observable<List<EventEntity>>, eventDao: EventDao): Disposable
}
