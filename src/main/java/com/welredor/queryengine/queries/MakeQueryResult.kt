/*
 * Runs the query's transform on a value and wraps its boolean reading in a QueryResult.
 */
package com.welredor.queryengine.queries

class MakeQueryResult(
    private val query: Query<*, *>,
) : Function2<QueryEffect, Any, QueryResult> {
    override fun invoke(effect: QueryEffect, o1: Any): QueryResult =
        QueryResult(query.transform(effect, o1).asBoolean())
}
