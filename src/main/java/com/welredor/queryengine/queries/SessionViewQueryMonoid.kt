/*
 * Merges session states by keeping y's session id and value. x's value is added only when both
 * states share the same non-null id. With a summing inner monoid, (s1, 2) and (s1, 3) give (s1,
 * 5), while (s0, 2) and (s1, 3) give (s1, 3).
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.queries.Queries.SessionViewQueryState

internal class SessionViewQueryMonoid(
    override val identity: SessionViewQueryState<Any?>,
    private val query: Query<Any?, Any?>
) : QueryMonoid<SessionViewQueryState<Any?>> {
    override fun combine(x: SessionViewQueryState<Any?>, y: SessionViewQueryState<Any?>): SessionViewQueryState<Any?> =
        SessionViewQueryState(
            y.uuid,
            // value of y is already fixed for current inner query
            query.monoid.combine(
                if (x.uuid != null && x.uuid == y.uuid) x.value else query.monoid.identity,
                y.value
            )
        )
}
