/*
 * Implements QueryManager by wrapping a QueryWorker and a Munger, taking an immutable UserState on
 * each call and returning a copied state together with error messages. run, track and processAll
 * go through runOperation, which catches any throwable from the worker and passes the resulting
 * query states to merge over the existing internal ones. lookup and calculateDelta instead work on
 * JSON of CRDT states keyed first by query name and then by that query's property string from
 * queryProperties. run and track set values on the effects object held by the state before the
 * worker reads it.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.queries.QueryWorker.QueryProcessStrategy
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import com.welredor.queryengine.state.Munger
import com.welredor.queryengine.state.Serialize
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * queryProperties maps each query name to a property string, which is both the inner JSON key and
 * the checksum that calculateDelta compares against.
 */
internal class QueryManagerImpl<P>(
  queries: Map<String, ExternalQuery>,
  idsByEventName: Map<String, List<String>>,
  propertyType: PropertyType,
  private val queryProperties: Map<String, String>
) : QueryManager<P> {

  private val munger = Munger.create()

  private val worker =
    QueryWorker<P>(
      queries,
      queryProperties,
      idsByEventName,
      propertyType,
      munger
    )

  /**
   * Any throwable becomes an empty result with one error message, so the returned state keeps its
   * existing internal query states.
   */
  private fun runOperation(
    state: UserState,
    operation: () -> QueryWorker.Result
  ): QueryManager.Result {
    val result =
      try {
        operation()
      } catch (e: Throwable) {
        QueryWorker.Result(emptyMap(), listOf("Error executing operation: $e"))
      }

    return QueryManager.Result(
      userState = state.copy(
        internalQueryStates = merge(state.internalQueryStates, result.queries)
      ),
      errors = result.errors
    )
  }

  override fun run(
    state: UserState,
    environment: PartialEnvironment
  ): QueryManager.Result {
    return runOperation(state) {
      // An environment equal to a default PartialEnvironment carries no changes, so only the
      // external state is refreshed with the effects as they are.
      if (environment == PartialEnvironment()) {
        worker.processEvent(
          currentQueryStates = state.internalQueryStates,
          oldExternal = state.externalStateMap,
          env = state.effects,
          event = worker.emptyEvent,
          strategy = QueryProcessStrategy.UpdateExternalState
        )
      } else {
        val effects = state.effects

        val segments = environment.segments
        // New segments are folded into the current activations through the worker's monoid;
        // without segments the activations stay as they were.
        val activations =
          if (segments != null) {
            worker.monoidSegmentMap.combine(effects.activations, segments)
          } else {
            effects.activations
          }

        environment.viewId?.let(effects::setEventType)
        environment.sessionId?.let(effects::setUserId)
        environment.lookalikeModels?.let(effects::setTags)
        effects.setActivations(activations)
        // Properties are rebuilt from the combined activations only when segments arrived.
        effects.setProperties(if (segments != null) QueryWorker.segmentMapToArray(activations) else effects.properties)
        // Activations are recorded only for queries that already have internal state, by adding to
        // the nested tpdActivations maps of the passed state in place.
        effects.setSegmentActivation { segment, event, queryId ->
          if (state.internalQueryStates[queryId] != null) {
            state.tpdActivations
              .getOrPut(queryId) { mutableMapOf() }
              .getOrPut(segment) { mutableSetOf() }
              .add(event)
          }
        }

        worker.processEvent(
          currentQueryStates = state.internalQueryStates,
          oldExternal = state.externalStateMap,
          env = effects,
          event = worker.emptyEvent,
          strategy = QueryProcessStrategy.UpdateEnvironment
        )
      }
    }
  }

  override fun lookup(
    state: UserState,
    serialized: String
  ): Pair<QueryManager.Result, String> {
    // A literal "null" payload is treated as no states; otherwise each query maps to a nullable
    // map from property to CRDT state.
    val deserialized: Map<String, Map<String, CRDTState>?> =
      if (serialized == "null") {
        emptyMap()
      } else {
        Json.decodeFromString(
          MapSerializer(String.serializer(), MapSerializer(String.serializer(), CRDTStateSerializer).nullable),
          serialized
        )
      }

    // Keeps, per query, only the state stored under that query's configured property; for example
    // {"q1":{"p":S}} with q1 mapped to "p" yields q1 to S, while unknown queries, null entries or
    // other keys are dropped.
    val relevantDeserialized =
      deserialized.mapNotNull { (queryName, queryStates) ->
        queryProperties[queryName]
          ?.let { property -> queryStates?.get(property)?.let { queryName to it } }
      }.toMap()

    val oldExternal = state.externalStateMap
    val errors = mutableListOf<String>()

    // Received states are joined into the known ones; on failure the known state is kept
    val result =
      merge(oldExternal, relevantDeserialized)
        .mapValues { (queryName, received) ->
          val existing = oldExternal[queryName]
          if (existing != null) {
            try {
              munger.join(received, existing)
            } catch (e: Throwable) {
              errors.add("Failed to join external state. Had $existing, received $received. $e")
              existing
            }
          } else {
            received
          }
        }

    // Each resulting state is turned into JSON, simplified, and written as one object keyed by
    // query name.
    val serializedResult = Json.encodeToString(
      MapSerializer(String.serializer(), JsonElement.serializer()),
      result.mapValues { (_, value) -> Serialize.simplifyJson(Serialize.stateToJson(value)) }
    )

    return QueryManager.Result(userState = state.copy(externalStateMap = result), errors = errors) to serializedResult
  }

  override fun track(
    state: UserState,
    userId: String,
    events: List<Event>
  ): QueryManager.Result {
    // Internal states of queries absent from queryProperties are dropped before anything runs.
    val intermediateState =
      state.copy(
        internalQueryStates = state
          .internalQueryStates
          .filterKeys { it in queryProperties }
      )

    return runOperation(intermediateState) {
      val processed = intermediateState.internalQueryStates

      // The effects are reset for the given user: no event type, empty properties and tags, and an
      // activation callback that does nothing.
      intermediateState
        .effects
        .run {
          setUserId(userId)
          setEventType(null)
          setProperties(QueryWorker.segmentMapToArray(emptyMap()))
          setTags(emptyMap())
          setSegmentActivation { _, _, _ -> }
        }

      // A query is rebuilt from the empty CRDT state when its stored checksum is missing or
      // differs from the worker's; queries whose checksum matches are skipped.
      val modifiedInternalState =
        worker
          .checksums
          .mapNotNull { (queryName, checksum) ->
            val query =
              if (processed[queryName]?.checksum != checksum) {
                worker.queries[queryName]
              } else {
                null
              }

            query?.let {
              queryName to QueryState(
                checksum,
                CRDTState.empty,
                it.runQuery(CRDTState.empty, intermediateState.effects),
                emptyMap()
              )
            }
          }.toMap()

      // With no events the rebuilt queries are merged over the kept ones; with nothing rebuilt the
      // states are returned unchanged; otherwise only the rebuilt queries replay the events under
      // the Bootstrap strategy.
      when {
        events.isEmpty() ->
          QueryWorker.Result(merge(processed, modifiedInternalState), emptyList())
        modifiedInternalState.isEmpty() ->
          QueryWorker.Result(processed, emptyList())
        else -> {
          val queryResult =
            worker.processEvents(
              currentQueryStates = modifiedInternalState,
              oldExternal = intermediateState.externalStateMap,
              env = intermediateState.effects,
              events = events,
              strategy = QueryProcessStrategy.Bootstrap
            )

          QueryWorker.Result(merge(processed, queryResult.queries), queryResult.errors)
        }
      }
    }
  }

  override fun calculateDelta(
    states: QueryStates,
    base: QueryStates
  ): String {
    // The base state is used only when its checksum equals the configured property; the delta is
    // what removeForDelta leaves of the current state, or the whole state without a base, and
    // empty deltas are omitted.
    val delta =
      states
        .queryStates
        .mapNotNull { (queryName, queryState) ->
          queryProperties[queryName]
            ?.let { key ->
              val baseState =
                base.queryStates[queryName]
                  ?.takeIf { it.checksum == key }
                  ?.state

              val delta = baseState?.let { munger.removeForDelta(queryState.state, it) } ?: queryState.state

              if (delta != CRDTState.empty) {
                queryName to (key to delta)
              } else {
                null
              }
            }
        }
        .map { (queryName, tagAndState) -> queryName to mapOf(tagAndState) }
        .toMap()

    // The output has the same nested shape that lookup decodes.
    return Json.encodeToString(
      MapSerializer(String.serializer(), MapSerializer(String.serializer(), CRDTStateSerializer).nullable),
      delta
    )
  }

  override fun processAll(state: UserState, events: List<Event>): QueryManager.Result =
    runOperation(state) {
      worker.processEvents(
        currentQueryStates = state.internalQueryStates,
        oldExternal = state.externalStateMap,
        env = state.effects,
        events = events,
        strategy = QueryProcessStrategy.Event
      )
    }

  override val queryIds: Set<String>
    get() = queryProperties.keys
}
