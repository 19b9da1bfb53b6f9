/*
 * Runs a script engine by sending it JSON-built calls (init, process_events, update_environment,
 * query_ids) and keeps the query states that the engine pushes back through its state-change
 * callback. updateScript must succeed first: it evaluates a script in a fresh engine, starts it,
 * and only then swaps it in, restoring the previous subject values if anything throws. updateUser
 * restarts the installed engine. processEvents, updateData and updateSession fail with "Engine not
 * initialized" until then. Subscribers receive query states paired with the current user id, and
 * nothing while a start is in progress.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.EngineExecutionThrowable
import com.welredor.android.engine.EngineImplementation
import com.welredor.android.engine.EngineImplementationFactory
import com.welredor.android.engine.EventSyncEngine
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.EventSyncQueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException

/**
 * Every method that touches the engine or the cached data is synchronized on the instance;
 * engineScheduler and querySegmentsObservable are not.
 */
internal class RhinoEventSyncEngine(
    moshi: Moshi,
    private val engineFactory: EngineImplementationFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : EventSyncEngine {

    private val environmentAdapter = moshi.adapter(Environment::class.java)
    /**
     * May be null, so every trackCall is optional and only records the call name with its JSON
     * arguments.
     */
    private val engineTracker = engineFactory.engineTracker
    private val eventListAdapter: JsonAdapter<List<Event>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java))
    private val queryStatesAdapter: JsonAdapter<Map<String, EventSyncQueryState>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                EventSyncQueryState::class.java
            )
        )
    /**
     * Null until updateScript succeeds and again after close.
     */
    private var engine: EngineImplementation? = null
    /**
     * None while the engine is being (re)started or before any start; Some(userId) only after a
     * start has completed.
     */
    private val userIdSubject: BehaviorSubject<Option<String>> = BehaviorSubject.createDefault(None)
    private val queryStateSubject: BehaviorSubject<Map<String, EventSyncQueryState>> =
        BehaviorSubject.createDefault(emptyMap())
    /**
     * Last values sent through update_environment, used by updateData to skip repeats; the
     * segments are stored without the query ids that are added to them.
     */
    private var lastTpd: Map<String, List<String>>? = null
    private var lastLookalike: LookalikeData? = null
    private var lastSegments: Set<String>? = null

    /**
     * switchMap drops the old inner stream on each user id change, so a None emission silences
     * state updates until the next Some, which immediately replays the latest state map paired
     * with that id; distinctUntilChanged then suppresses equal consecutive pairs.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, EventSyncQueryState>>> =
        userIdSubject.switchMap { maybeUserId ->
            maybeUserId.fold(
                { Observable.empty() },
                { userId ->
                    queryStateSubject
                        .map { userId to it }
                        .distinctUntilChanged()

                }
            )
        }

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        engine?.close()
        // Clearing the field makes later calls fail with "Engine not initialized" instead of using
        // a closed engine.
        engine = null
    }

    override fun engineScheduler(): Scheduler {
        return engineFactory.scheduler()
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.d { "JAVASCRIPT: processEvents(${events.size})" }
        esProcessEvents(engine ?: error("Engine not initialized"), events)
    }

    override fun querySegmentsObservable(): Observable<Pair<String, List<Int>>> {
        return queryStatesObservable.map { (userId, map) -> userId to map.segments() }
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        // Updates for any user other than the active one, or any update while a start is in
        // progress, are dropped.
        if (!isUserId(userId)) {
            return
        }

        // On the first call the last values are null, so the update always goes through.
        if (
            thirdParty == lastTpd &&
            lookalike == lastLookalike &&
            segments == lastSegments
        ) {
            return // skip this update
        }

        lastTpd = thirdParty
        lastLookalike = lookalike
        lastSegments = segments
        logger.d { "JAVASCRIPT: updateData(userId = $userId, segments = $segments" }
        val engine = engine ?: error("Engine not initialized")
        // The script's query ids are added to the first-party segments, matching what startEngine
        // sends.
        esUpdateEnvironment(engine, mapDataToEnvironment(thirdParty, lookalike, segments + queryIds(engine)))
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String, events: List<Event>) {
        if (!isUserId(userId)) {
            return
        }

        logger.d { "JAVASCRIPT: updateSession" }

        val engine = engine ?: error("Engine not initialized")
        // Events are processed before the session id in the environment is changed.
        esProcessEvents(engine, events)
        esUpdateEnvironment(engine, Environment(session = sessionId))
    }

    @Synchronized
    override fun updateScript(
        userId: String,
        sessionId: String,
        script: String,
        queryState: Map<String, EventSyncQueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    ) {
        logger.d { "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId, cachedEvents = ${cachedEvents.size}, unprocessedEvents = ${unprocessedEvents.size}, maxCachedEvents = $maxCachedEvents)" }

        // Captured so the subjects can be put back if building the new engine fails, since
        // startEngine overwrites both.
        val previousUserId = userIdSubject.value ?: None
        val previousQueryState = queryStateSubject.value ?: emptyMap()
        val newEngine = engineFactory.create(0)
        try {
            newEngine.apply {
                // Callbacks are attached before evaluating so that state changes raised during
                // script evaluation or init already reach the query-state subject.
                setCallbacks(::onStateChange, ::onErrors)
                try {
                    evaluate(script)
                } catch (t: OutOfMemoryError) {
                    throw WelredorOutOfMemoryException(t)
                }
            }
            engineTracker?.trackCall("script", mapOf("js" to script))
            // The new engine is fully started before it replaces the current one, so a failure
            // leaves the installed engine in place.
            startEngine(
                newEngine,
                userId,
                sessionId,
                queryState,
                cachedEvents,
                unprocessedEvents,
                thirdParty,
                segments,
                lookalike,
                maxCachedEvents
            )
        } catch (t: Throwable) {
            // On any failure the new engine is closed, the subjects are restored and the original
            // throwable is rethrown.
            newEngine.close()
            queryStateSubject.onNext(previousQueryState)
            userIdSubject.onNext(previousUserId)
            throw t
        }
        val previousEngine = engine
        // The field is switched before the old engine is closed, so it never points at a closed
        // engine.
        engine = newEngine
        previousEngine?.close()
        logger.d { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    ) {
        logger.d { "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $segments)" }

        val engine = engine ?: error("Engine not initialized")
        // Restarts the installed engine with no saved query state and no unprocessed events, so
        // query states start empty.
        startEngine(
            engine,
            userId,
            sessionId,
            emptyMap(),
            cachedEvents,
            emptyList(),
            thirdParty,
            segments,
            lookalike,
            maxCachedEvents
        )
        logger.d { "JAVASCRIPT: updateUser($sessionId) end" }
    }

    private fun startEngine(
        engine: EngineImplementation,
        userId: String,
        sessionId: String,
        queryState: Map<String, EventSyncQueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    ) {
        // Silences queryStatesObservable while the state is reset and the engine is initialized.
        userIdSubject.onNext(None)
        val queryIds = queryIds(engine)
        // Only saved states for queries that the loaded script reports are restored.
        val restored = queryState.filterKeys { it in queryIds }
        val allSegments = segments + queryIds
        queryStateSubject.onNext(restored)

        // init gets only the session and empty keyword and lookalike maps; the full data follows
        // via update_environment.
        val environment = Environment(
            session = sessionId,
            thirdPartyKeywords = emptyMap(),
            segmentLookalikes = emptyMap()
        )
        // Budget for cached history, for example maxCachedEvents 500 and 200 unprocessed events
        // give 500 + 1000 - 200 = 1300, so the last 1300 cached events are used; 1600 unprocessed
        // events give -100, clamped to 0, so no cached events are sent.
        val eventLimit = maxCachedEvents + MAX_API_EVENTS - unprocessedEvents.size
        val eventsToProcess =
            cachedEvents.takeLast(maxOf(eventLimit, 0)) // only process last n events

        initialize(
            engine = engine,
            queryState = restored,
            environment = environment,
            events = eventsToProcess
        )

        // Unprocessed events are fed after init, on top of the restored history.
        if (unprocessedEvents.isNotEmpty()) {
            esProcessEvents(engine, unprocessedEvents)
        }
        lastTpd = thirdParty
        lastLookalike = lookalike
        lastSegments = segments
        esUpdateEnvironment(engine, mapDataToEnvironment(thirdParty, lookalike, allSegments))

        // Emitted last, which reopens the observable and delivers the user id with the current
        // states.
        userIdSubject.onNext(Some(userId))
    }

    private fun initialize(
        engine: EngineImplementation,
        queryState: Map<String, EventSyncQueryState>,
        environment: Environment,
        events: List<Event>
    ) {
        try {
            val queryStates = queryStatesAdapter.toJson(queryState)
            val environmentJson = environmentAdapter.toJson(environment)
            val eventsJson = eventListAdapter.toJson(events)
            // The three JSON documents become the positional arguments of the script's init
            // function.
            val script = "init($queryStates,$environmentJson,$eventsJson)"
            engineTracker?.trackCall(
                "init",
                mapOf(
                    "query_states" to queryStates,
                    "environment" to environmentJson,
                    "event_history" to eventsJson
                )
            )
            engine.evaluateAndLog(script)
        } catch (t: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(t)
        }
    }

    private fun mapDataToEnvironment(
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ): Environment {
        // Each keyword list becomes a keyword-to-true map, and segments go under "1p", for example
        // {"a":["x"]} with {"s"} gives {"a":{"x":true},"1p":{"s":true}}; an existing "1p" key is
        // replaced.
        val thirdPartyFormatted =
            thirdParty.mapValues { entry -> entry.value.map { it to true }.toMap() }
                .toMutableMap()
                .apply { put("1p", segments.map { it to true }.toMap()) }

        // Each model id maps to {"1p": weights}; a repeated id keeps the last model.
        val lookalikeFormatted = lookalike.models.map { model ->
            model.id to mapOf("1p" to model.weights)
        }.toMap()

        return Environment(
            thirdPartyKeywords = thirdPartyFormatted,
            segmentLookalikes = lookalikeFormatted
        )
    }

    private fun esProcessEvents(engine: EngineImplementation, events: List<Event>) {
        try {
            val eventsJson = eventListAdapter.toJson(events)
            val script = "process_events($eventsJson)"
            engineTracker?.trackCall("process_events", mapOf("events" to eventsJson))
            engine.evaluateAndLog(script)
        } catch (t: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(t)
        }
    }

    private fun esUpdateEnvironment(engine: EngineImplementation, environment: Environment) {
        try {
            val environmentJson = environmentAdapter.toJson(environment)
            val script = "update_environment($environmentJson)"
            engineTracker?.trackCall(
                "update_environment",
                mapOf("environment" to environmentJson)
            )
            engine.evaluateAndLog(script)
        } catch (t: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(t)
        }
    }

    /**
     * Any Throwable from evaluate is rethrown as EngineExecutionThrowable carrying the script text
     * that failed.
     */
    private fun EngineImplementation.evaluateAndLog(script: String): Any? {
        logger.d { "JAVASCRIPT: $script" }
        return try {
            evaluate(script)
        } catch (t: Throwable) {
            throw EngineExecutionThrowable(script, t)
        }
    }

    /**
     * False while the subject holds None, so calls during a restart are ignored.
     */
    private fun isUserId(userId: String) = userIdSubject.value?.getOrNull() == userId

    private fun queryIds(engine: EngineImplementation): Set<String> =
        try {
            // The result must be a List whose elements are all strings; anything else raises
            // IllegalArgumentException showing the value, and an empty list gives an empty set.
            val value = engine.evaluateAndLog("query_ids()")
            val success =
                (value as? List<*>).toOption()
                    .flatMap { list ->
                        if (list.all { it is String }) Some(list as List<String>) else None
                    }
                    .map { it.toSet() }

            success.getOrElse {
                throw IllegalArgumentException("queryIds is returning an incorrect type: $value")
            }
        } catch (t: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(t)
        }

    /**
     * delta is a JSON map of changed query states; its entries replace those with the same key in
     * the latest map and the merged map is emitted. first returns at once because the subject
     * always holds a value, and a null parse merges nothing but still re-emits.
     */
    private fun onStateChange(delta: String) {
        engineTracker?.trackCall("state_change", mapOf("delta" to delta))
        val previous = queryStateSubject.first(emptyMap()).blockingGet().toMutableMap()
        val change = queryStatesAdapter.fromJson(delta).orEmpty()
        previous.putAll(change)
        queryStateSubject.onNext(previous)
    }

    private fun onErrors(errors: String) {
        // The script's error string is forwarded unchanged to the error reporter.
        errorReporter.report(errors)
    }

    companion object {

        /**
         * Added to maxCachedEvents when startEngine computes how many cached events to replay.
         */
        private const val MAX_API_EVENTS = 1000

    }
}
