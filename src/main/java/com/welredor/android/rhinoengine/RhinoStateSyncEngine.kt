/*
 * Wraps one script engine behind StateSyncEngine. Each engine call runs under @Synchronized, and
 * each OutOfMemoryError from the engine is rethrown as WelredorOutOfMemoryException. create must
 * run first to build the engine from a script; until then, and after close, the engine calls fail
 * with an "Engine not initialised" error. start and updateUser reset the state streams, load the
 * session, third-party, segment and lookalike data into the engine's environment, and then publish
 * the user id. The engine reports state back as JSON through a callback; that JSON is parsed into
 * queryStateSubject and paired with the current user in queryStatesObservable, which stays silent
 * while no user is set.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.engine.EngineImplementation
import com.welredor.android.engine.EngineImplementationFactory
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.StateSyncEngine
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject

@SuppressWarnings("LongParameterList", "TooManyFunctions")
class RhinoStateSyncEngine(
    moshi: Moshi,
    private val engineFactory: EngineImplementationFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val optimisedRhinoChance: Int
) : StateSyncEngine {

    /**
     * Parses a JSON object keyed by query id into query states; both onStateChange and
     * mergeMigratedStates use it.
     */
    private val queryStatesAdapter: JsonAdapter<Map<String, QueryState.StateSyncQueryState>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, QueryState.StateSyncQueryState::class.java))

    /**
     * Null until create succeeds. close sets it back to null, and so does the start of create, so
     * a failed create leaves no engine behind.
     */
    private var engine: EngineImplementation? = null

    /**
     * Holds None while no user is active or while startEngine is reinitialising the engine.
     */
    private val userIdSubject = BehaviorSubject.createDefault<Option<String>>(None)

    // Emits a new value every time the state needs to be emitted for any reason
    private val queryStateSubject = BehaviorSubject.createDefault(emptyMap<String, QueryState.StateSyncQueryState>())

    // Copy of the last data sent into the engine, so [updateData] can short circuit if nothing has changed
    private var lastTpd: Map<String, List<String>>? = null
    private var lastSegments: Set<String>? = null
    private var lastLookalike: LookalikeData? = null

    /**
     * switchMap drops the previous user's inner stream on each new value. None yields an empty
     * stream, and Some subscribes to queryStateSubject, which as a BehaviorSubject replays its
     * latest map at once.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, QueryState.StateSyncQueryState>>> =
        userIdSubject.switchMap { it.switchToQueryStates() }

    @Suppress("TooGenericExceptionCaught")
    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        logger.d { "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $segments)" }

        // Every public engine operation requires create to have run; otherwise this throws
        // IllegalStateException.
        val localEngine = engine ?: error("Engine not initialized")

        // Clears the cached events and the internal query states, then applies the new external
        // state, so nothing from the previous user carries over. Passing false leaves the
        // environment to startEngine, and the returned events string is ignored here.
        localEngine.setEventsCache(listOf())
        localEngine.updateInternalState(mapOf())
        updateExternalState(externalQueryState, false)

        startEngine(localEngine, userId, sessionId, thirdParty, segments, lookalike)

        logger.d { "JAVASCRIPT: updateUser($sessionId) end" }
    }

    @SuppressWarnings("TooGenericExceptionCaught")
    @Synchronized
    override fun start(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        logger.d { "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId)" }

        val localEngine = engine ?: error("Engine not initialized")

        startEngine(localEngine, userId, sessionId, thirdParty, segments, lookalike)

        logger.d { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    private fun startEngine(
        localEngine: EngineImplementation,
        userId: String,
        sessionId: String,
        tpd: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        // Setting None first stops subscribers from seeing states while the engine reinitialises.
        // Emptying the state map means the later Some replays an empty map rather than the
        // previous user's states.
        userIdSubject.onNext(None)
        queryStateSubject.onNext(mapOf())

        // For example, segments {"a"} and engine query ids {"q1"} give {"a", "q1"}, which become
        // the first-party entry of the segment data.
        val allDefNames = segments + localEngine.queryIds

        try {
            // Initialises the engine with only the session and empty data; the real data is pushed
            // in through updateEnvironment below.
            localEngine.init(
                Environment(
                    sessionId = sessionId,
                    segmentData = emptyMap(),
                    lookalikes = emptyMap()
                )
            )
        } catch (oo: OutOfMemoryError) {
            // OutOfMemoryError is rethrown as WelredorOutOfMemoryException, so callers see it as
            // that exception type rather than a bare Error. Every engine call below does the same.
            throw WelredorOutOfMemoryException(oo)
        }

        // Recorded so that updateData can skip a call carrying the same data.
        lastTpd = tpd
        lastLookalike = lookalike
        lastSegments = segments

        try {
            localEngine.updateEnvironment(mapDataToEnvironment(tpd, lookalike, allDefNames))
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }

        // Published only after the environment is set, so if any step above throws, the user id
        // stays None and no states are emitted.
        userIdSubject.onNext(Some(userId))
    }

    override fun querySegmentsObservable(): Observable<Pair<String, List<Int>>> = queryStatesObservable.map { (ui, qs) ->
        ui to qs.segments()
    }

    @Suppress("TooGenericExceptionCaught")
    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        // Ignores updates for any user other than the current one, including when no user is set.
        if (!userId.isUserId()) {
            return
        }

        // Compares by equals, so maps and sets with the same contents count as unchanged even when
        // they are different instances.
        if (thirdParty == lastTpd && lookalike == lastLookalike && segments == lastSegments) {
            return
        }

        lastTpd = thirdParty
        lastLookalike = lookalike
        lastSegments = segments

        logger.d { "JAVASCRIPT: updateData(userId = $userId, segments = $segments" }

        val localEngine = engine ?: error("Engine not initialized")

        try {
            localEngine.updateEnvironment(
                environment = mapDataToEnvironment(thirdParty, lookalike, segments + localEngine.queryIds)
            )
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String) {
        if (!userId.isUserId()) {
            return
        }

        logger.d { "JAVASCRIPT: updateSession" }

        val localEngine = engine ?: error("Engine not initialized")

        try {
            // Sends an Environment that sets only the session id.
            localEngine.updateEnvironment(environment = Environment(sessionId = sessionId))
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Synchronized
    override fun updateExternalState(externalState: String, resetEnvironment: Boolean): String {
        logger.d { "JAVASCRIPT: updateExternalState($externalState)" }

        val localEngine = engine ?: error("Engine not initialised.")

        val events = try {
            // The string the engine returns here is passed straight back to the caller.
            localEngine.updateExternalState(externalState)
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }

        // When true, a default Environment() is also sent to the engine after the external state
        // is applied.
        if (resetEnvironment) {
            try {
                localEngine.updateEnvironment(environment = Environment())
            } catch (oo: OutOfMemoryError) {
                throw WelredorOutOfMemoryException(oo)
            }
        }

        return events
    }

    @Synchronized
    override fun updateInternalState(internal: Map<String, QueryState.StateSyncQueryState>) {
        val localEngine = engine ?: error("Engine not initialized")

        try {
            val queryIds = localEngine.queryIds

            // Only keep the states of queries known to the engine
            val safeStates = internal.filterKeys { queryIds.contains(it) }

            localEngine.updateInternalState(safeStates)
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.d { "JAVASCRIPT: processEvents(${events.count()})" }

        val localEngine = engine ?: error("Engine not initialized")

        try {
            localEngine.processEvents(events)
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Synchronized
    override fun migrateViaCache(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        val localEngine = engine ?: error("Engine not initialised.")

        try {
            // Unlike startEngine and updateData, the first-party entry here holds only the given
            // segments, without the engine's query ids.
            localEngine.migrateViaCache(
                environment = Environment(
                    sessionId = sessionId,
                    segmentData = thirdParty.mapToSegmentData(segments),
                    lookalikes = lookalike.asJsonMap()
                )
            )
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    @Synchronized
    override fun migrateDirect(legacyState: Map<String, QueryState.StateSyncQueryState>) {
        val localEngine = engine ?: error("Engine not initialised.")

        try {
            localEngine.migrateDirect(legacyState)
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Synchronized
    override fun mergeMigratedStates(): Pair<Map<String, QueryState.StateSyncQueryState>, String> {
        return try {
            // A null engine makes the safe-call chain null, and the elvis then throws. The
            // engine's states string is parsed with the same adapter as state callbacks.
            engine?.mergeMigratedStates()?.let { (states, events) ->
                (queryStatesAdapter.fromJson(states) as Map<String, QueryState.StateSyncQueryState>) to events
            } ?: error("Engine not initialised.")
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Synchronized
    override fun setEventsCache(cachedEvents: List<Event>) {
        val localEngine = engine ?: error("Engine not initialized")
        try {
            localEngine.setEventsCache(cachedEvents)
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    @Synchronized
    override fun close() {
        // Safe to call repeatedly: a null engine is skipped.
        engine?.close()
        engine = null
    }

    @Synchronized
    override fun create(script: String) {
        // Closes any previous engine before building a new one, so at most one engine is open at a
        // time.
        engine?.close()
        engine = null

        // The factory receives optimisedRhinoChance and decides which implementation to return;
        // the check below only logs which one it chose.
        val newEngine = engineFactory.create(optimisedRhinoChance)

        // Callbacks are attached before create, so state or errors reported while the script loads
        // still reach the subject and the error reporter.
        newEngine.setCallbacks(::onStateChange, ::onErrors)

        try {
            // On any failure the new engine is closed before rethrowing, and an OutOfMemoryError
            // is wrapped. engine stays null in that case.
            newEngine.create(script)
        } catch (oo: OutOfMemoryError) {
            newEngine.close()
            throw WelredorOutOfMemoryException(oo)
        } catch (t: Throwable) {
            newEngine.close()
            throw t
        }

        if (newEngine is OptimisedRhinoEngineImplementation) {
            logger.d { "Using optimised engine" }
        } else {
            logger.d { "Using non-optimised engine" }
        }

        // Assigned only after create succeeded.
        engine = newEngine
    }

    /**
     * Not synchronised; it only forwards to the factory.
     */
    override fun engineScheduler(): Scheduler = engineFactory.scheduler()

    @Synchronized
    override fun calculateDelta(
        queryState: Map<String, QueryState.StateSyncQueryState>,
        lastSentState: Map<String, QueryState.StateSyncQueryState>
    ): String {
        logger.d { "JAVASCRIPT: calculateDelta($queryState, $lastSentState)" }

        val localEngine = engine ?: error("Engine not initialised.")

        return try {
            localEngine.calculateDelta(queryState, lastSentState)
        } catch (oo: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oo)
        }
    }

    /**
     * Maps each model id to {"1p": weights}. If two models share an id, associateBy keeps the last
     * one.
     */
    private fun LookalikeData.asJsonMap() = models.associateBy({ it.id }, {
        mapOf(ENGINE_NAMESPACE to it.weights)
    })

    // region Helpers
    private fun onErrors(error: String) {
        // Error strings from the engine callback are forwarded unchanged to the error reporter.
        errorReporter.report(error)
    }

    private fun onStateChange(state: String) {
        // If the JSON parses to null, an empty map is emitted instead.
        val queryStates = queryStatesAdapter.fromJson(state) ?: emptyMap()

        queryStateSubject.onNext(queryStates)
    }

    private fun mapDataToEnvironment(
        tpd: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        allDefNames: Set<String>
    ): Environment {
        return Environment(
            segmentData = tpd.mapToSegmentData(allDefNames),
            lookalikes = lookalikeData.asJsonMap()
        )
    }

    /**
     * Turns each list into a set-like map of value to true. For example, {"x": ["s1", "s2"]} with
     * allDefNames {"q"} gives {"x": {"s1": true, "s2": true}, "1p": {"q": true}}. Since the "1p"
     * pair comes last and toMap keeps the last value for a duplicate key, a "1p" key in the input
     * is replaced.
     */
    private fun Map<String, List<String>>.mapToSegmentData(allDefNames: Set<String>) = (map { (k, v) ->
        k to v.associateWith { true }
    } + (ENGINE_NAMESPACE to allDefNames.associateWith { true })).toMap()

    /**
     * True only when a user is set and equals this string; with None, orNull gives null, which
     * never equals a String.
     */
    private fun String.isUserId() = userIdSubject.value?.orNull() == this

    private fun Option<String>.switchToQueryStates(): ObservableSource<Pair<String, Map<String, QueryState.StateSyncQueryState>>> =
        when (this) {
            is None -> Observable.empty()
            is Some -> queryStateSubject
                    .map { it.pairWithUser(t) }
                    .distinctUntilChanged()
        }

    private fun Map<String, QueryState.StateSyncQueryState>.pairWithUser(userId: String) = userId to this

    // endregion

    companion object {
        /**
         * The key under which first-party segment names and lookalike weights are stored.
         */
        private val ENGINE_NAMESPACE = "1p"
    }
}
