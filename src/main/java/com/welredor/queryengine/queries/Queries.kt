/*
 * Builds composite queries over events whose properties are read through propertyType.
 * andOrQueries joins any number of sub-queries into one query. Its value is a list with one entry
 * per sub-query, its deltas are nested pairwise under "a" and "b" keys, and its answer folds lazy
 * per-query conditions; andQueries and orQueries choose the fold. sessionQuery and viewQuery wrap
 * a query so that it takes in events only from the current session or view id in the effect, and
 * reports state only for that id.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.state.CRDTState

class Queries<P>(
    val propertyType: PropertyType<P>
) {
    val nameProperties = listOf("name")
    val timeProperties = listOf("time")

    private fun toNumber(value: P?): Double =
        value?.let { propertyType.asNumber(it) } ?: throw IllegalArgumentException("value mustn't be null")

    /**
     * Nests two states under the keys "a" and "b", or returns null when both are absent.
     */
    internal fun combineStates(a: CRDTState?, b: CRDTState?): CRDTState? =
        if (a == null && b == null) {
            null
        } else {
            CRDTState(buildMap {
                // Only the present side is stored, so a reader asking for the absent key "a" or
                // "b" gets null.
                if (a != null) put("a", a)
                if (b != null) put("b", b)
            })
        }

    /**
     * Evaluates the conditions in order and stops at the first one equal to [stopOn].
     */
    private fun shortCircuit(conditions: List<(Unit) -> Boolean>, stopOn: Boolean): Boolean {
        for (condition in conditions) {
            if (condition(Unit) == stopOn) {
                return stopOn
            }
        }
        // If no condition hit stopOn, AND (stopOn false) gives true and OR gives false; an empty
        // list gives the same answers.
        return !stopOn
    }

    private fun <S> makeQuery(query: Query<S, P>): Query<S, P> {
        // Wraps the query's own query method as a function and passes both to externalQuery.
        val result = { effect: QueryEffect, state: S -> query.query(effect, state) }
        return externalQuery(query, result)
    }

    fun andOrQueries(
        queries: ArrayList<Query<Any?, P>>,
        folder: (List<(Unit) -> Boolean>) -> Any?
    ): Query<List<Any?>, P> {
        val identities = queries.map { query -> query.monoid.identity }
        return object : Query<List<Any?>, P> {
            override val monoid: QueryMonoid<List<Any?>> = object : QueryMonoid<List<Any?>> {
                override val identity: List<Any?> = identities

                override fun combine(o1: List<Any?>, o2: List<Any?>): List<Any?> {
                    // Combines entry i of o1 with entry i of o2 using sub-query i's monoid; zip
                    // stops at the shortest of the three lists.
                    return queries.zip(o1).zip(o2) { a, b ->
                        val (query, acc) = a
                        query.monoid.combine(acc, b)
                    }
                }
            }

            override val delta: QueryDelta<List<Any?>, P> = object : QueryDelta<List<Any?>, P> {
                // States are nested left to right: "a" holds the states of the earlier queries, "b" the state of query i.
                override fun evaluate(state: CRDTState?, effect: QueryEffect): List<Any?> {
                    val identity = queries.map { it.monoid.identity }.toMutableList()
                    var cur = state
                    // A single query stores its own state directly rather than a nested pair.
                    if (queries.size == 1 && state != null) {
                        identity[0] = queries[0].delta.evaluate(state, effect)
                    }
                    // Walks from the outermost pair inward. For example, with three queries, i=2
                    // reads b of the top map, and i=1 reads b and a of the inner map.
                    for (i in queries.size - 1 downTo 1) {
                        // A state with no nested map ends the walk and leaves identities in the
                        // remaining entries.
                        val map = cur?.unboundedValues() ?: break

                        if (map["b"] != null) {
                            val stateB = map["b"] as CRDTState
                            identity[i] = queries[i].delta.evaluate(stateB, effect)
                        }
                        // Only the innermost pair's "a" key holds query 0's own state; at higher
                        // i, "a" holds a further pair.
                        if (map["a"] != null && i == 1) {
                            val stateA = map["a"] as CRDTState
                            val chunk = queries[0].delta.evaluate(stateA, effect)
                            identity[0] = chunk
                        }

                        cur = map["a"] as CRDTState?
                    }
                    return identity.toList()
                }

                override fun createDelta(o: PropertyObject<P>, effect: QueryEffect): CRDTState? {
                    val states = queries.map { q -> q.delta.createDelta(o, effect) }
                    // states[0] needs at least one query; an empty list throws here.
                    var state = states[0]
                    for (i in 1 until states.size) {
                        val next = states[i]
                        // Each step wraps the running state as "a" and the next state as "b"; for
                        // example, s0, s1, s2 give {a:{a:s0,b:s1},b:s2}. When both are null, the
                        // map is empty rather than null.
                        state = CRDTState(buildMap {
                            state?.let { put("a", it) }
                            next?.let { put("b", it) }
                        })
                    }
                    return state
                }
            }

            override fun query(effect: QueryEffect, o: List<Any?>): QueryResultType {
                // Each condition is a lambda, so the folder can stop before querying later
                // entries.
                return folder(queries.zip(o).map { (query, po) -> { _: Unit -> query.query(effect, po).asBoolean() } })
                    .toQueryResultType()
            }
        }
    }

    fun andQueries(queries: ArrayList<Query<Any?, P>>) =
        andOrQueries(queries) { conditions -> shortCircuit(conditions, false) }

    fun asString(value: P?): String? = if (value != null) propertyType.asString(value) else null

    fun orQueries(queries: ArrayList<Query<Any?, P>>) =
        andOrQueries(queries) { conditions -> shortCircuit(conditions, true) }

    /**
     * Scopes [query] to the current session, keyed by the `session_id` property with a 30 minute interval.
     */
    fun sessionQuery(query: Query<Any?, P>): Query<SessionViewQueryState<Any?>, P> {
        return sessionViewQuery<Any?>({ effect -> effect.sessionId }, listOf("session_id"), 1_800_000)(query)
    }

    /**
     * Scopes [query] to the current view, keyed by the `view_id` property with a 5 minute interval.
     */
    fun viewQuery(query: Query<Any?, P>): Query<SessionViewQueryState<Any?>, P> {
        return sessionViewQuery<Any?>({ effect -> effect.viewId }, listOf("view_id"), 300_000)(query)
    }

    private fun <S> sessionViewQuery(
        currentId: (QueryEffect) -> String?,
        idProperty: List<String>,
        intervalMs: Int
    ): (Query<S, P>) -> Query<SessionViewQueryState<S>, P> = { query ->
        makeQuery(object : Query<SessionViewQueryState<S>, P> {
            override val monoid: QueryMonoid<SessionViewQueryState<S>> = object : QueryMonoid<SessionViewQueryState<S>> {
                override val identity: SessionViewQueryState<S> = SessionViewQueryState(null, query.monoid.identity)

                // Values with the same id merge. A different id makes o2 replace o1 entirely, so
                // only the later session's or view's value survives.
                override fun combine(o1: SessionViewQueryState<S>, o2: SessionViewQueryState<S>): SessionViewQueryState<S> =
                    if (o1.uuid == o2.uuid) SessionViewQueryState(o2.uuid, query.monoid.combine(o1.m, o2.m)) else o2
            }

            override val delta: QueryDelta<SessionViewQueryState<S>, P> = object : QueryDelta<SessionViewQueryState<S>, P> {
                override fun evaluate(state: CRDTState?, effect: QueryEffect): SessionViewQueryState<S> =
                    SessionViewQueryState(currentId(effect), query.delta.evaluate(state, effect))

                // Only events whose id property equals the current id reach the inner delta; all
                // other events produce no delta.
                override fun createDelta(o: PropertyObject<P>, effect: QueryEffect): CRDTState? =
                    if (asString(o.getProperty(idProperty)) == currentId(effect)) query.delta.createDelta(o, effect) else null
            }

            // State tagged with an older id reads as the inner identity; for example, a stored
            // uuid s1 while the current id is s2 queries the empty value.
            override fun query(effect: QueryEffect, o: SessionViewQueryState<S>): QueryResultType =
                query.query(effect, if (o.uuid == currentId(effect)) o.m else query.monoid.identity)
        })
    }

    /**
     * Pairs a session or view id with the inner query's value.
     */
    data class SessionViewQueryState<M>(val uuid: String?, val m: M)

    data class TimeWindowMonoidState<M>(val n: Long?, val m: Map<Long, M>)
}
