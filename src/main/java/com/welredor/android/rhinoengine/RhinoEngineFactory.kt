/*
 * Creates engine implementations, choosing at random on each call between the optimised Rhino
 * engine and the Moshi-based one. It also provides a single shared scheduler that runs engine work
 * on one dedicated thread.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.EngineImplementation
import com.welredor.android.engine.EngineImplementationFactory
import com.welredor.android.engine.EngineTracker
import com.squareup.moshi.Moshi
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import kotlin.random.Random

class RhinoEngineFactory(
    private val moshi: Moshi,
    override val engineTracker: EngineTracker? = null
) : EngineImplementationFactory {
    /**
     * Lazy, so the executor thread is created only on the first scheduler() call. Using a single
     * thread runs all scheduled engine work in order, one task at a time.
     */
    private val scheduler by lazy {
        Schedulers.from(
            Executors.newSingleThreadExecutor { r ->
                // dedicated engine thread with an explicit stack size
                Thread(null, r, "Engine", STACK_SIZE)
            }
        )
    }

    /**
     * The level acts as a percentage. With level 30, nextInt gives 0–99 and values 0–29 pick the
     * optimised engine, so it is chosen about 30% of the time. A level of 0 or less never picks
     * it, and 100 or more always does.
     */
    override fun create(optimisationLevel: Int): EngineImplementation =
        if (Random.nextInt(0, 100) < optimisationLevel) {
            OptimisedRhinoEngineImplementation(engineTracker)
        } else {
            RhinoEngineImplementation(engineTracker, moshi)
        }

    override fun scheduler(): Scheduler = scheduler

    companion object {
        /**
         * 64 * 1024 = 65536 bytes. The Thread constructor treats the stack size as a request that
         * the platform may ignore.
         */
        private const val STACK_SIZE = 64 * 1024L
    }
}
