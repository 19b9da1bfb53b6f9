/*
 * Wraps a query in a session view. It builds the monoid with a null-session identity that holds
 * the query's own identity, builds the delta with the same query, and wraps both in a
 * SessionViewQuery.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.queries.Queries.SessionViewQueryState

internal class SessionViewQueryFunction(
    private val queries: Queries,
    private val keyFn: (QueryEffect) -> String?,
    private val propertyPath: List<String>,
    private val windowSize: Int
) : Function1<Query<Any?, Any?>, Query<*, *>> {
    /**
     * The one keyFn is passed as both sessionKeyFn and keyFn, so events are filtered and read back
     * by the same key.
     */
    override fun invoke(query: Query<Any?, Any?>): Query<*, *> =
        SessionViewQuery(
            SessionViewQueryMonoid(
                SessionViewQueryState(
                    null,
                    query.monoid.identity
                ),
                query
            ),
            SessionViewQueryDelta(
                queries,
                propertyPath,
                keyFn,
                query,
                windowSize,
                query,
                keyFn
            ),
            query,
            keyFn
        )
}
