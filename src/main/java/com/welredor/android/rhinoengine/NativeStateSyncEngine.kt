/*
 * Runs a query engine for one user at a time: `create` builds a `QueryManager` from a JSON project
 * definition, and the other calls feed it events, environment data and external CRDT state. The
 * calls must come in order: `create` first, then `start` (which also needs `updateInternalState`
 * to have run) or `updateUser` (which resets the caches itself). Every engine call goes through
 * `doOperation` and `handleQueryResult`. These replace the shared `userState` with the result's
 * state, report any errors and push the new `QueryStates` into `queryStateSubject`. Observers see
 * those states only after `startEngine` has published a user id. The state-changing methods are
 * `@Synchronized` on the instance.
 */
package com.welredor.android.rhinoengine

import android.util.Base64
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.EngineTracker
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.StateSyncEngine
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.cohorts
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.welredor.queryengine.PJson
import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.queries.PartialEnvironment
import com.welredor.queryengine.queries.ProjectDefinition
import com.welredor.queryengine.queries.QueryEffect
import com.welredor.queryengine.queries.QueryManager
import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.queries.QueryStates
import com.welredor.queryengine.queries.UserState
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * When `engineTracker` is null, none of the `trackCall` payloads below are built or sent.
 */
class NativeStateSyncEngine(
    moshi: Moshi,
    private val engineScheduler: Scheduler,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineTracker: EngineTracker? = null
) : StateSyncEngine {
    /**
     * Serialises event lists only for tracker payloads, in `processEvents` and `startEngine`.
     */
    private val eventListAdapter: JsonAdapter<List<Event>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Event::class.java)
    )
    /**
     * Used only by `mergeMigratedStates` to turn the checksum-to-state map into the returned JSON
     * string.
     */
    private val mappedQueriesAdapter: JsonAdapter<Map<String, Map<String, Any>>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    /**
     * Used only by `toCRDTState`, which needs any value written as JSON before decoding it again.
     */
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(
        Any::class.java
    )
    /**
     * Serialises the full `Environment` form that goes to the tracker, while the manager itself
     * receives a `PartialEnvironment`.
     */
    private val environmentAdapter: JsonAdapter<Environment> = moshi.adapter(
        Environment::class.java
    )

    /**
     * Starts as `None`. `startEngine` sets it to `None` on entry and to `Some(userId)` on exit.
     * `isUserId` checks against it, so `updateData` and `updateSession` are ignored until a start
     * for that user has finished.
     */
    private val userIdSubject = BehaviorSubject.createDefault<Option<String>>(None)

    /** PROPERTY TYPE */
    private val propertyType: PropertyType<Any> = object : PropertyType<Any> {
        // Numbers count as true when non-zero, e.g. 2 gives true and 0.0 gives false. Strings and
        // maps give null rather than a truth value.
        override fun asBoolean(p: Any): Boolean? = when (p) {
            is Boolean -> p
            is Number -> p.toDouble() != 0.0
            else -> null
        }

        // Booleans convert the other way as well: true becomes 1.0 and false becomes 0.0.
        override fun asNumber(p: Any): Double? = when (p) {
            is Number -> p.toDouble()
            is Boolean -> if (p) 1.0 else 0.0
            else -> null
        }

        override fun asString(p: Any): String? = when (p) {
            is String -> p
            else -> null
        }

        // Numbers are used directly as epoch milliseconds. Strings go through `DateAdapter`, and
        // the result is null when that yields no date.
        override fun asTime(p: Any): Long? = when (p) {
            is Number -> p.toLong()
            is String -> DateAdapter.fromDateString(p)?.time
            else -> null
        }

        // Only `List` values have a length. Anything else gives null.
        override fun arrayLength(p: Any): Int? = (p as? List<*>)?.size

        // An out-of-range index gives null, through `getOrNull`, instead of throwing.
        override fun arrayIndex(p: Any, i: Int): Any? = (p as? List<*>)?.getOrNull(i)

        // Walks the path key by key through nested maps, e.g. `{"a":{"b":3}}` with `["a","b"]`
        // gives 3. A step that reaches a non-map gives null, and an empty path returns the map
        // itself.
        override fun getProperty(p: Any, path: List<String>): Any? {
            return when (p) {
                is Map<*, *> -> {
                    path.fold(p as Any?) { acc: Any?, s: String ->
                        if (acc is Map<*, *>) {
                            acc[s]
                        } else {
                            null
                        }
                    }
                }
                else -> null
            }
        }

        override fun asPropertyObject(p: Any): PropertyObject<Any>? {
            // Wraps a map in an object that does the same key-by-key walk as `getProperty`, bound
            // to that map. Non-map values give null.
            return (p as? Map<*, *>)?.let { object : PropertyObject<Any> {
                override fun getProperty(path: List<String>): Any? {
                    var temp: Any? = p
                    path.forEach { key ->
                        temp = (temp as? Map<*, *>)?.let {
                            it[key]
                        }
                    }
                    return temp
                }

                override fun getProperty_(path: List<String>): Any? = TODO("Should not be implemented")
            } }
        }
    }
    /** END PROPERTY TYPE */

    val queryStateSubject: BehaviorSubject<QueryStates> =
        BehaviorSubject.createDefault<QueryStates>(QueryStates.create(mapOf()))

    /**
     * `switchMap` drops the previous user's subscription whenever the id changes, and `None`
     * yields no items. After `Some`, the `BehaviorSubject` replays the current states at once, and
     * `distinctUntilChanged` suppresses equal consecutive states.
     */
    override val queryStatesObservable: Observable<Pair<String, QueryStates>> =
        userIdSubject
            .switchMap { maybeUserId ->
                when (maybeUserId) {
                    is Some<String> -> queryStateSubject.map { maybeUserId.t to it }.distinctUntilChanged()
                    is None -> Observable.empty()
                }
            }

    /**
     * Set by `create` and cleared by `close`. Every operation throws `IllegalStateException` while
     * it is null.
     */
    private var queryManager: QueryManager<Any>? = null
    /**
     * Written only by `updateInternalState`; `start` throws if it has not been set.
     */
    private var internalState: QueryStates? = null
    /**
     * Replaced by the decoded map from `updateExternalState` and read by `mergeMigratedStates`.
     */
    private var externalStateMap: Map<String, CRDTState> = emptyMap()
    /**
     * Replaced by `handleQueryResult` after every engine call, so each call builds on the previous
     * result.
     */
    private var userState: UserState? = null
    /**
     * Replayed by `startEngine` through `track` and by `mergeMigratedStates` through `processAll`.
     */
    private var eventsCache: List<Event> = emptyList()

    /** HASH IMPLEMENTATION */
    private val sha1Function: (ByteArray) -> ByteArray = { bytes ->
        MessageDigest.getInstance("SHA-1").apply {
            update(bytes)
        }.digest()
    }

    /**
     * With `Base64.DEFAULT`, Android's encoder inserts line breaks, including a trailing newline,
     * and these stay in the returned string.
     */
    private val encodeBase64Function: (ByteArray) -> String = { bytes ->
        String(Base64.encode(bytes, Base64.DEFAULT), Charsets.UTF_8)
    }

    /*********************************************************************************************************
     * State Sync Model
     */

    @Synchronized
    override fun create(
        script: String
    ) {
        // Malformed JSON throws here, before `queryManager` is replaced, so any earlier manager
        // stays in place.
        val projectDefinition = Json.decodeFromString(
            serializer<ProjectDefinition>(),
            script
        )

        queryManager =
            QueryManager.create(projectDefinition, propertyType, sha1Function, encodeBase64Function)

        // Tracking happens only after a successful build.
        engineTracker?.trackCall("script", mapOf("js" to script))
    }

    @Synchronized
    override fun start(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        externalStateMap: String
    ) {
        logger.d { "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId)" }

        // The parameter holds JSON, and this local shadows the field of the same name, which stays
        // unchanged here. The string is decoded before the null checks, so bad JSON throws even on
        // an uninitialised engine.
        val stateMap: Map<String, CRDTState> = Json.decodeFromString(
            serializer<Map<String, CRDTState>>(),
            externalStateMap
        )

        val queryManager = queryManager ?: throw IllegalStateException("Engine not initialized")
        val internalState = internalState ?: throw IllegalStateException("Internal state is null")

        // Combines the stored internal states with the decoded external map. The effect's clock is
        // the wall clock in milliseconds.
        userState = UserState.fromQueryStates(
            internalState,
            stateMap,
            QueryEffect.createDefault { System.currentTimeMillis() }
        )

        startEngine(queryManager, userId, sessionId, thirdParty, segments, lookalike)

        logger.d { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    @Synchronized
    override fun close() {
        // Only the manager is dropped. The user state, caches and subjects keep their values, and
        // engine calls throw until `create` runs again.
        queryManager = null
    }

    @Synchronized
    override fun processEvents(
        events: List<Event>
    ) {
        logger.d { "JAVASCRIPT: processEvents(${events.size})" }
        // Throws when either the manager or the user state is missing.
        doOperation("processEvents") { queryManager, userState ->
            engineTracker?.trackCall("process", mapOf("events" to eventListAdapter.toJson(events)))
            queryManager.processAll(userState, events)
        }
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        // Calls for any user other than the one published by the last `startEngine` are ignored.
        if (!isUserId(userId)) return

        // Skips unchanged data. `startEngine` stores `lastSegments` merged with the query ids,
        // e.g. segments `{"a"}` and ids `{"q1"}` give `{"a","q1"}`. A later call with segments
        // `{"a"}` therefore does not match and still runs.
        if (thirdParty == lastTpd && lookalike == lastLookalike && segments == lastSegments) {
            return
        }
        // The values are stored before the operation runs, so if it throws, a retry with identical
        // data is skipped.
        lastTpd = thirdParty
        lastLookalike = lookalike
        lastSegments = segments

        logger.d { "JAVASCRIPT: updateData(userId = $userId, segments = $segments" }
        doOperation("updateData") { queryManager, userState ->

            engineTracker?.trackCall("updateEnvironment",
                mapOf("environment" to environmentAdapter.toJson(mapDataToEnvironmentForLogging(thirdParty, lookalike, segments))))

            queryManager.run(
                userState,
                mapDataToEnvironment(
                    thirdParty,
                    lookalike,
                    segments
                )
            )
        }
    }

    @Synchronized
    override fun updateSession(
        userId: String,
        sessionId: String
    ) {
        if (!isUserId(userId)) return
        logger.d { "JAVASCRIPT: updateSession" }

        doOperation("updateSession") { queryManager, userState ->

            engineTracker?.trackCall("updateEnvironment",
                mapOf("environment" to environmentAdapter.toJson(Environment(sessionId = sessionId))))

            // Only the session id is supplied in this environment.
            queryManager.run(
                userState,
                PartialEnvironment(
                    sessionId = sessionId
                )
            )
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
        // Intentionally a no-op.
    }

    @Synchronized
    override fun migrateDirect(legacyState: QueryStates) {
        // Intentionally a no-op.
    }

    @Synchronized
    override fun updateInternalState(
        internal: QueryStates
    ) {
        // A plain assignment; nothing is emitted and no engine call runs until `start`.
        internalState = internal
    }

    @Synchronized
    override fun setEventsCache(
        cachedEvents: List<Event>
    ) {
        eventsCache = cachedEvents
    }

    @Synchronized
    override fun updateExternalState(
        externalState: String,
        updateEnvironment: Boolean,
        userId: String,
        deviceId: String
    ): String {
        logger.d { "JAVASCRIPT: updateExternalState($externalState)" }

        // A missing manager throws, but a missing user state only reports an error and returns
        // `"{}"`, leaving `externalStateMap` unchanged.
        val queryManager = queryManager ?: throw IllegalStateException("Engine not initialised.")
        val userState = userState

        if (userState != null) {
            // `lookup` returns a result plus the merged state map as JSON. The result is applied
            // before the optional environment run, so that run sees the updated user state.
            val (result, stateMap) = queryManager.lookup(userState, externalState)

            engineTracker?.trackCall("updateExternalState", mapOf("externalState" to externalState))
            handleQueryResult("updateExternalState", result)

            if (updateEnvironment) {
                doOperation("updateEnvironment (externalState)") { queryManager, userState ->
                    engineTracker?.trackCall("updateEnvironment", mapOf("environment" to "{}"))
                    queryManager.run(
                        userState,
                        PartialEnvironment()
                    )
                }
            }

            // If this decode fails, the user state has already been replaced and emitted, but
            // `externalStateMap` keeps its old value.
            val decoded = Json.decodeFromString<Map<String, CRDTState>>(
                serializer(),
                stateMap
            )

            externalStateMap = decoded

            return stateMap
        } else {
            errorReporter.report(
                "QueryManager is null when attempting to updateExternalState",
                IllegalStateException("QueryManager is not initialised")
            )
            return "{}"
        }
    }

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

        val queryManager = queryManager ?: throw IllegalStateException("Engine not initialized")

        // The caches and user state are reset to empty first, so the external lookup and
        // `startEngine` work on a clean user. Unlike `start`, this path needs no prior
        // `updateInternalState`.
        setEventsCache(emptyList())
        updateInternalState(QueryStates.create(emptyMap()))
        userState = UserState.fromQueryStates(
            QueryStates.create(emptyMap()),
            emptyMap(),
            QueryEffect.createDefault { System.currentTimeMillis() }
        )
        updateExternalState(externalQueryState, false)

        startEngine(queryManager, userId, sessionId, thirdParty, segments, lookalike)

        logger.d { "JAVASCRIPT: updateUser($sessionId) end" }
    }

    /**
     * Each emission keeps its user id and is mapped to the `cohorts()` of its states.
     */
    override fun querySegmentsObservable(): Observable<Pair<String, List<String>>> =
        queryStatesObservable.map { (id, states) -> id to states.cohorts() }
    /**
     * Merges the migrated states: runs the cached events over the external state map and clears each query's state.
     *
     * @return A pair of first = Merged QueryStates, second = JSON of each query's checksum-to-state map
     * */
    @Synchronized
    override fun mergeMigratedStates(): Pair<QueryStates, String> {
        val queryManager = queryManager ?: throw IllegalStateException("Engine not initialized")

        // Starts from empty internal states plus the last decoded external map, then replays the
        // cached events over it.
        val migratedState = UserState.fromQueryStates(
            QueryStates.create(emptyMap()),
            externalStateMap,
            QueryEffect.createDefault {
                System.currentTimeMillis()
            }
        )
        val result = queryManager.processAll(migratedState, eventsCache)
        //Case 1 Deduplicate
        val dedupedStates = mutableMapOf<String, QueryState>()
        // Keeps each query's entry but replaces its state with a `Null` CRDT value.
        result.userState.toQueryStates().states.forEach { (checksum, state) ->
            dedupedStates.set(checksum, state.copy(state = CRDTState(ExtendedAlgebra.Null)))
        }

        //Case 2 Keep Json to serialise
        val mutableMap = mutableMapOf<String, Map<String, Any>>()
        // The outer key is the map key and the inner key is the `QueryState`'s own `checksum`
        // field. For example, entry `k -> QueryState(checksum=c, state=S)` becomes `k -> {c: S}`.
        result.userState.toQueryStates().states.forEach { (checksum, state) ->
            mutableMap.set(checksum, mapOf(state.checksum to state.state))
        }
        val stateJson = Pair(QueryStates.create(dedupedStates), mutableMap)

        // The full merged state, not the cleared copy, becomes the current user state and is
        // emitted.
        handleQueryResult("process", result)

        return Pair(stateJson.first,
            mappedQueriesAdapter.toJson(stateJson.second))
    }


    @Synchronized
    override fun calculateDelta(
        queryState: QueryStates,
        lastSentState: QueryStates
    ): String {
        logger.d { "JAVASCRIPT: calculateDelta($queryState, $lastSentState)" }

        // Memory exhaustion is rethrown as WelredorOutOfMemoryException. Tracking runs before the
        // null check, so it is recorded even when no manager exists.
        return try {
            val result = queryManager?.calculateDelta(queryState, lastSentState)

            engineTracker?.trackCall(
                "calculateDelta",
                mapOf("stateMap" to queryState.toJson(), "lastSent" to lastSentState.toJson())
            )

            result ?: throw IllegalStateException("Engine not initialised.")
        } catch (e: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(e)
        }
    }

    override fun engineScheduler(): Scheduler = engineScheduler

    /**
     * Private Functions
     */

    private fun doOperation(
        operation: String,
        function: (QueryManager<Any>, UserState) -> QueryManager.Result
    ) {
        // The manager and user state are read from the fields at call time, so an earlier step in
        // the same method sees the latest values.
        val queryManager = queryManager ?: throw IllegalStateException("Query manager is null")
        val userState = userState ?: throw IllegalStateException("User state is null")

        val result = function(queryManager, userState)

        logger.d { "Operation: $operation" }
        logger.d { "Result: $result" }

        handleQueryResult(operation, result)
    }

    /** START QUERY ENGINE AFTER RESETS **/
    private var lastTpd: Map<String, List<String>>? = null
    private var lastLookalike: LookalikeData? = null
    private var lastSegments: Set<String>? = null
    private fun startEngine(
        queryManager: QueryManager<Any>,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        // Publishing `None` first makes `queryStatesObservable` go silent. The empty states pushed
        // next therefore reach no observer.
        userIdSubject.onNext(None)
        queryStateSubject.onNext(QueryStates.create(emptyMap()))

        doOperation("init") { _, userState ->
            engineTracker?.trackCall(
                "init", mapOf(
                    "internal_state" to userState.toQueryStates().toJson(),
                    "environment" to """{ "sessionId" : "$sessionId" }""",
                    "event_history" to eventListAdapter.toJson(eventsCache)
                )
            )
            // The `QueryManager` taken from `startEngine`'s parameter is used here instead of the
            // lambda's argument. It replays the cached events for this session.
            queryManager.track(userState, sessionId, eventsCache)
        }

        lastTpd = thirdParty
        lastLookalike = lookalike
        // The merged set is kept only for the `updateData` comparison and the tracker payload. The
        // manager receives the plain `segments`.
        lastSegments = segments.union(this.queryManager?.queryIds ?: emptySet())

        doOperation("updateEnvironment (init)") { queryManager, userState ->

            engineTracker?.trackCall(
                "updateEnvironment",
                mapOf("environment" to environmentAdapter.toJson(mapDataToEnvironmentForLogging(thirdParty, lookalike, lastSegments!!)))
            )

            queryManager.run(
                userState,
                mapDataToEnvironment(
                    thirdParty,
                    lookalike,
                    segments
                )
            )
        }

        // This re-enables the observable. Subscribers get the latest state paired with this user
        // id at once.
        userIdSubject.onNext(Some(userId))
    }

    private fun handleQueryResult(operation: String, result: QueryManager.Result) {
        // The new user state is kept even when the result carries errors.
        this.userState = result.userState

        result.errors.forEach {
            logger.e { "Got error ($operation): $it" }
        }

        if (result.errors.isNotEmpty()) {
            // All errors from one result go into a single report, joined by newlines.
            errorReporter.report(result.errors.joinToString("\n"))
        }
        val state = result.userState.toQueryStates()

        queryStateSubject.onNext(state)

        engineTracker?.trackCall("state_change", mapOf("delta" to state.toJson()))
    }

    private fun isUserId(userId: String): Boolean {
        // The subject's `value` has a nullable platform type, hence the extra `null` branch below.
        val uid = userIdSubject.value

        val maybe = when (uid) {
            is Some -> uid.t
            is None -> null
            null -> null
        }

        return maybe == userId
    }

    private fun mapDataToEnvironment(
        thirdParty: Map<String, List<String>>,
        data: LookalikeData,
        segments: Set<String>
    ) =
        PartialEnvironment(
            segments = mapToSegmentsMap(thirdParty, segments),
            lookalike = asJsonMap(data)
        )

    private fun mapDataToEnvironmentForLogging(
        thirdParty: Map<String, List<String>>,
        data: LookalikeData,
        segments: Set<String>
    ) =
        Environment(
            segments = mapToSegmentsMap(thirdParty, segments),
            lookalike = asJsonMap(data)
        )

    /**
     * For example, third-party data `{"x": ["s1","s2"]}` with segments `{"a"}` gives `{"x": {"s1":
     * true, "s2": true}, "1p": {"a": true}}`. A third-party key named `"1p"` is overwritten by the
     * first-party set.
     */
    private fun mapToSegmentsMap(
        thirdParty: Map<String, List<String>>,
        segments: Set<String>
    ) = thirdParty.mapValues { (_, value) ->
        value.map { it to true }.toMap()
    }.toMutableMap().also { map ->
        map["1p"] = segments.map { it to true }.toMap()
    }

    /**
     * Each model id maps to `{"1p": weights}`. When ids repeat, `toMap` keeps the last model.
     */
    private fun asJsonMap(data: LookalikeData) =
        data.models.map { model -> model.id to mapOf("1p" to model.weights) }.toMap()

    /**
     * Converts any value by writing it to JSON with Moshi and decoding that text as a `CRDTState`
     * with `PJson`.
     */
    private fun Any.toCRDTState(): CRDTState =
        PJson.decodeFromString(PJson.serializersModule.serializer<CRDTState>(), anyAdapter.toJson(this))
}
