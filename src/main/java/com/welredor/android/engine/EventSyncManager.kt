/*
 * Starts one event sync engine after a short wait for aliases, then keeps it supplied with script,
 * user, event and segment data. run waits for the first aliases and merges engine creation with
 * the third-party, alias and alias-property publishers, so all of them are subscribed together.
 * The engine passes through initializeEngine, which gathers the script, the stored query states,
 * the user events, third-party data, lookalikes, segments, connectivity and the cache limit, hands
 * them to the engine on its own scheduler, and stores the events. The initialized engine, used as
 * tracker, scheduler and query-state provider, then drives several long-running Completables at
 * once until any of them fails or is disposed. Query states are shared in two places: repository
 * holds a single user id with that user's states, and queryStatesSubject republishes the engine's
 * states to observers.
 */
package com.welredor.android.engine

import arrow.core.Tuple4
import arrow.core.Tuple7
import arrow.core.Tuple9
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.NamedRepositoryAdapter
import com.welredor.android.common.printDeveloperMessageOnError
import com.welredor.android.common.printDeveloperMessageOnSuccess
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.EventFetcher
import com.welredor.android.event.EventProcessor
import com.welredor.android.event.LatestEventTimeRepository
import com.welredor.android.event.SegmentEventProcessor
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.event.db.model.mapToEvent
import com.welredor.android.identify.AliasPropertiesPublisher
import com.welredor.android.identify.AliasPublisher
import com.welredor.android.identify.db.model.AliasInfo
import com.welredor.android.logging.Logger
import com.welredor.android.lookalike.LookalikeDataProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.rhinoengine.RhinoEventSyncEngine
import com.welredor.android.thirdparty.ThirdPartyDataEventProcessor
import com.welredor.android.thirdparty.ThirdPartyDataProcessor
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Connects everything together with the event sync engine model
 */
internal class EventSyncManager(
    private val moshi: Moshi,
    private val queryStatesSubject: BehaviorSubject<Pair<String?, QueryStateMap>>,
    private val sessionIdProvider: SessionIdProvider,
    private val scriptProvider: ScriptProvider,
    private val configProvider: ConfigProvider,
    private val eventFetcher: EventFetcher,
    private val eventProcessor: EventProcessor,
    private val segmentEventProcessor: SegmentEventProcessor,
    private val lookalikeProvider: LookalikeDataProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    private val thirdPartyDataEventProcessor: ThirdPartyDataEventProcessor,
    private val eventDao: EventDao,
    private val aliasPublisher: AliasPublisher,
    private val aliasPropertiesPublisher: AliasPropertiesPublisher,
    private val repository: NamedRepositoryAdapter<Pair<String, Map<String, QueryState.EventSyncQueryState>>>,
    private val latestFetchedEventTimeRepository: LatestEventTimeRepository,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineFactory: EngineImplementationFactory
) : EngineManager {

    /**
     * hide() stops callers from pushing values into the subject, and BehaviorSubject replays the
     * latest pair to each new subscriber.
     */
    override val queryStatesObservable: Observable<Pair<String?, QueryStateMap>> = queryStatesSubject.hide()

    /**
     * Chooses how to fetch by comparing the stored user id with currentUserId. If they match, the
     * stored query states are reused with an existing-user fetch. If nothing is stored or the id
     * differs, for example stored "a" and current "b", the repository is overwritten with ("b",
     * empty map) and a new-user fetch runs with empty states.
     */
    private fun getEventsAndQueryStatesForUser(
        currentUserId: String
    ): Single<Pair<Map<String, QueryState.EventSyncQueryState>, EventFetcher.UserEvents>> =
        repository.get()
            .toOption()
            .filter { currentUserId == it.first }
            .fold(
                {
                    // This store runs when the Single is built, not when it is subscribed. The
                    // previous user's states are therefore discarded even if the fetch that
                    // follows fails.
                    repository.store(currentUserId to emptyMap())
                    eventFetcher.fetchEventsForNewUser(currentUserId, false)
                        .map { emptyMap<String, QueryState.EventSyncQueryState>() to it }
                },
                { queryStates ->
                    (eventFetcher.fetchEventsForExistingUser(currentUserId, false)
                        .map { queryStates.second to it })
                }
            )

    /**
     * Pushes third-party data, lookalike or segment changes into the tracker only when the
     * combined value differs from the values initializeEngine already gave the engine. The initial
     * triple is placed first so that distinctUntilChanged drops a first combined emission equal to
     * it, and skip(1) then drops the initial triple itself. combineLatest emits nothing until all
     * three sources have emitted once.
     */
    private fun handleDataChange(
        tracker: EventSyncEngineStateTracker,
        scheduler: EngineScheduler,
        initialThirdPartyDataState: Map<String, List<String>>,
        initialLookalikeState: LookalikeData,
        segmentState: Pair<String, Set<String>>
    ): Completable =
        Observables.combineLatest(
            thirdPartyDataProcessor.thirdPartyDataObservable(),
            lookalikeProvider.lookalikeData(),
            segmentEventProcessor.segmentStateObservable()
        )
            .startWith(Triple(initialThirdPartyDataState, initialLookalikeState, segmentState))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(scheduler.engineScheduler())
            .doOnNext { (tpd, lookalikes, segmentPair) ->
                tracker.updateData(
                    segmentPair.first,
                    tpd,
                    lookalikes,
                    segmentPair.second
                )
            }
            .ignoreElements()

    /**
     * Republishes every query-state emission from the engine onto the shared subject on the io
     * scheduler. Completing this Completable never completes the subject.
     */
    private fun handleQueryStatesChange(provider: EventSyncQueryStateProvider): Completable {
        return provider.queryStatesObservable
            .observeOn(Schedulers.io())
            .doOnNext(queryStatesSubject::onNext)
            .ignoreElements()
    }

    /**
     * Reloads the engine whenever a later script arrives. The first script is consumed by
     * initializeEngine. switchMapSingle cancels a gather still in progress if a newer script
     * arrives. The gathered inputs are the first current session, that user's processed events,
     * third-party data, lookalikes, connectivity and the cache limit. The update itself runs on
     * the engine scheduler inside a timed metric.
     */
    private fun handleScriptChanges(
        tracker: EventSyncEngineStateTracker,
        scheduler: EngineScheduler
    ): Completable {
        return scriptProvider
            .script
            .skip(1) // Only later script changes are handled here
            .switchMapSingle { script ->
                Singles.zip(
                    sessionIdProvider.sessionIdObservable().firstOrError().flatMap { userIdAndSessionId ->
                        eventDao
                            .processedEventsForUser(userIdAndSessionId.userId)
                            .map { e -> e.map { it.mapToEvent() } }
                            .map { userIdAndSessionId to it }
                    },
                    thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
                    lookalikeProvider.lookalikeData().firstOrError(),
                    networkConnectivityProvider
                        .getObservable()
                        .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                        .firstOrError(),
                    configProvider
                        .configuration
                        .map { it.eventsCacheSizeLimit }
                        .firstOrError()
                ) { (userIdAndSessionId, events), tpd, lookalike, isOnline, eventCacheSize ->
                    Tuple7(
                        script,
                        userIdAndSessionId,
                        events,
                        tpd,
                        lookalike,
                        isOnline,
                        eventCacheSize
                    )
                }
            }
            .observeOn(scheduler.engineScheduler())
            .doOnNext { (script, userIdAndSessionId, events, tpd, lookalike, isOnline, eventCacheSize) ->
                metricTracker.trackTime(
                    {
                        // Query states are read at update time, not at gather time. They fall back
                        // to an empty map when the stored states belong to a different user.
                        val queryStates = repository.get()
                            .toOption()
                            .filter { userIdAndSessionId.userId == it.first }
                            .map { it.second }
                            .getOrElse { emptyMap() }
                        // blockingFirst holds the engine scheduler thread until the segment state
                        // has a value. Segments recorded for another user are replaced by an empty
                        // set.
                        val segments = segmentEventProcessor
                            .segmentStateObservable()
                            .blockingFirst()
                            .toOption()
                            .filter { userIdAndSessionId.userId == it.first }
                            .map { it.second }
                            .getOrElse { emptySet() }

                        // The processed events from the DAO go in the slot that initializeEngine
                        // fills with cached events, and the slot for unprocessed events gets an
                        // empty list.
                        tracker.updateScript(
                            userIdAndSessionId.userId,
                            userIdAndSessionId.sessionId,
                            script,
                            queryStates,
                            events,
                            emptyList(),
                            tpd,
                            segments,
                            lookalike,
                            eventCacheSize
                        )
                    },
                    { Metric.initialisationTime(it) }
                )
                // isOnline reflects connectivity when the inputs were gathered, not when the
                // update ran.
                metricTracker.trackMetric(Metric.initialisation(isOnline))
                metricTracker.trackMemory()
            }
            .ignoreElements()
    }

    /**
     * Turns each engine into a tuple of the engine plus the third-party data, lookalikes and
     * segment pair it was initialized with. run later passes these to handleDataChange as the
     * baseline, so unchanged values do not trigger a second update.
     */
    private fun initializeEngine(): ObservableTransformer<EventSyncEngine, Tuple4<EventSyncEngine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> =
        ObservableTransformer {
            // Every engine item starts a full initialization for the first session emitted, and
            // any failing step fails the Single for that engine.
            it.flatMapSingle { engine ->
                sessionIdProvider.sessionIdObservable().firstOrError().flatMap { uidsid ->
                    val script =
                        scriptProvider.script.firstOrError().printDeveloperMessageOnError(
                            logger,
                            "fetching script"
                        )
                            .printDeveloperMessageOnSuccess(logger) { "Fetched segment information" }
                    // The segment processor is set up with the stored query states before the
                    // cached and unprocessed events are fed to it. The segment state read
                    // afterwards therefore already reflects those events.
                    val userEvents = getEventsAndQueryStatesForUser(uidsid.userId)
                        .doOnSuccess { (queryStates, userEvents) ->
                            segmentEventProcessor.initialiseWithUser(uidsid.userId, queryStates)
                            segmentEventProcessor.processEvents(
                                uidsid.userId,
                                (userEvents.cached + userEvents.unprocessed).asSequence()
                            )
                        }
                        .flatMap { (queryStates, userEvents) ->
                            segmentEventProcessor.segmentStateObservable().firstOrError().map {
                                // The segment state is taken after processEvents has run, so it
                                // travels with the same query states and events into the zip.
                                Triple(
                                    queryStates,
                                    userEvents,
                                    it
                                )
                            }
                        }

                    // Each input takes only the first value of its source. Later changes arrive
                    // through handleDataChange and handleScriptChanges.
                    val tpd = thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError()
                    val lookalikeData = lookalikeProvider.lookalikeData().firstOrError()
                    val networkStatus = networkConnectivityProvider
                        .getObservable()
                        .firstOrError()
                        .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                    val eventCacheSizeLimit = configProvider
                        .configuration
                        .firstOrError()
                        .map { it.eventsCacheSizeLimit }

                    // The zip waits for all six Singles, and an error in any one fails the
                    // initialization of this engine.
                    Singles.zip(
                        script,
                        userEvents,
                        tpd,
                        lookalikeData,
                        networkStatus,
                        eventCacheSizeLimit
                    ) { s, (queryStates, userEvents, segments), tp, lookalike, isConnected, eventCacheSize ->
                        Tuple9(
                            s,
                            uidsid,
                            queryStates,
                            userEvents,
                            tp,
                            lookalike,
                            segments,
                            isConnected,
                            eventCacheSize
                        )
                    }.observeOn(engine.engineScheduler())
                        .doOnSuccess { (script, uidsid, queryStates, userEvents, tpd, lookalike, segments, isOnline, eventCacheSize) ->
                            metricTracker.trackTime(
                                {
                                    // Events are converted for the engine, while the original
                                    // entities are kept for the DAO inserts below.
                                    val cached =
                                        userEvents.cached
                                            .map(EventEntity::mapToEvent)
                                    val unprocessed =
                                        userEvents.unprocessed
                                            .map(EventEntity::mapToEvent)
                                    // observeOn above makes this call run on the engine's own
                                    // scheduler.
                                    engine.updateScript(
                                        uidsid.userId,
                                        uidsid.sessionId,
                                        script,
                                        queryStates,
                                        cached,
                                        unprocessed,
                                        tpd,
                                        segments.second,
                                        lookalike,
                                        eventCacheSize
                                    )
                                },
                                { Metric.initialisationTime(it) }
                            )
                            metricTracker.trackMemory()
                            metricTracker.trackMetric(Metric.initialisation(isOnline))
                            // Records the stored query-state size right after initialization, not
                            // only when serializeQueryStates writes.
                            trackQueryStateSize()

                            // Cached events are written only when the fetch result asks for it,
                            // but unprocessed events are written every time. eventCacheSize is
                            // passed to each insert.
                            if (userEvents.persistCachedEvents) {
                                eventDao.insertEvents(eventCacheSize, *userEvents.cached.toTypedArray())
                            }
                            eventDao.insertEvents(eventCacheSize, *userEvents.unprocessed.toTypedArray())
                            // The latest fetched event time is saved after the inserts, keyed by
                            // user.
                            latestFetchedEventTimeRepository.setLatestEventTime(uidsid.userId, userEvents.latestFetchedEventTime)
                        }
                }.observeOn(Schedulers.io()).map { (_, _, _, _, tpd, lookalike, segments) -> Tuple4(engine, tpd, lookalike, segments) }
            }
        }

    /**
     * fromCallable defers building the engine until subscription, and an exception thrown by the
     * constructor becomes an error of the Single.
     */
    private fun createEngine(): Single<EventSyncEngine> =
        Single.fromCallable<EventSyncEngine> {
            RhinoEventSyncEngine(
                moshi,
                engineFactory,
                errorReporter,
                logger
            )
        }

    /**
     * Writes every emitted query-state pair to the repository on the io scheduler, replacing what
     * was stored, then records the new size.
     */
    private fun serializeQueryStates(provider: EventSyncQueryStateProvider): Completable {
        return provider
            .queryStatesObservable
            .observeOn(Schedulers.io())
            .doOnNext {
                repository.store(it)
                trackQueryStateSize()
            }
            .ignoreElements()
    }

    /**
     * The size is the length of the raw stored string, or 0 when nothing is stored.
     */
    private fun trackQueryStateSize() {
        metricTracker.trackMetric(
            Metric.queryStateSizeTotalInBytes(
                repository.getRaw()?.length ?: 0
            )
        )
    }

    /**
     * Waits a second, then publishes the first aliases; an empty list is used on timeout or error
     */
    private fun waitForIdentify(): Single<List<AliasInfo>> =
        Single.timer(1, TimeUnit.SECONDS).flatMap {
            // After the one-second timer, the first publish gets up to TIMEOUT_FOR_IDENTIFY_IN_MS.
            // The whole wait can therefore reach about six seconds. A timeout or an error yields
            // an empty alias list, so run goes on regardless.
            aliasPublisher
                .publishFirst()
                .timeout(TIMEOUT_FOR_IDENTIFY_IN_MS, TimeUnit.MILLISECONDS)
                .onErrorReturnItem(emptyList())
        }

    /**
     * Manages the communication between things.
     */
    override fun run(): Completable =
        waitForIdentify().flatMapCompletable { aliases ->
            Observable.merge(
                createEngine().toObservable(),
                thirdPartyDataProcessor.process().toObservable(),
                aliasPublisher.publishChanges(aliases).toObservable(),
                aliasPropertiesPublisher.publish().toObservable()
            )
                .doOnNext { logger.v { "Created engine..." } }
                .compose(initializeEngine())
                .doOnNext { logger.v { "Initialized engine..." } }
                .flatMapCompletable { (engine, tpd, lookalikes, segments) ->
                    Completable.defer {
                        // All the listed Completables run concurrently. The merge completes only
                        // when all of them complete, and the first error ends them all. defer
                        // builds them at subscription time, so repository.get() reads the states
                        // stored during initialization. For example, a stored ("u1", states)
                        // becomes ("u1", states.segments()), and an empty repository becomes ("",
                        // empty list). When the merge ends or is disposed, doFinally closes the
                        // engine if it is AutoCloseable.
                        Completable.mergeArray(
                            handleQueryStatesChange(engine),
                            handleScriptChanges(engine, engine),
                            serializeQueryStates(engine),
                            eventFetcher.monitor(engine, engine),
                            eventProcessor.process(engine, engine, engine),
                            segmentEventProcessor.process(
                                object : QueryStateProvider {
                                    // Rebuilds each pair from the engine's query-state stream so
                                    // that stream can be passed where a QueryStateProvider is
                                    // expected.
                                    override val queryStatesObservable: Observable<Pair<String?, QueryStateMap>>
                                        get() = engine.queryStatesObservable.map { it.first to it.second }
                                }
                            ),
                            thirdPartyDataEventProcessor.process(
                                repository.get()
                                    .toOption()
                                    .map { (userId, queryStates) -> userId to queryStates.segments() }
                                    .getOrElse { Pair("", emptyList()) },
                                engine
                            ),
                            handleDataChange(engine, engine, tpd, lookalikes, segments)
                        )
                    }.doFinally { (engine as? AutoCloseable)?.close() }
                }
        }

    companion object {

        /**
         * Time limit for the first alias publish in waitForIdentify, counted after its one-second
         * timer.
         */
        private const val TIMEOUT_FOR_IDENTIFY_IN_MS = 5_000L // 5 seconds
    }
}
