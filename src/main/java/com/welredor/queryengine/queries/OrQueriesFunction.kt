/*
 * Wraps Queries.combineQueries as a function that calls it on a query list with the flag true.
 */
package com.welredor.queryengine.queries

internal class OrQueriesFunction(
    private val queries: Queries
) : Function1<List<Query<Any?, Any?>>, Query<Any?, Any?>> {
    override fun invoke(x: List<Query<Any?, Any?>>): Query<Any?, Any?> {
        return queries.combineQueries(x, true)
    }
}
