package com.welredor.queryengine.queries

import com.welredor.queryengine.queries.Queries.SessionViewQueryState

/**
 * The result type comes from the inner query; this wrapper only chooses which state the inner
 * query sees.
 */
internal class SessionViewQuery(
    override val monoid: SessionViewQueryMonoid,
    override val delta: SessionViewQueryDelta,
    private val query: Query<Any?, Any?>,
    private val keyFn: (QueryEffect) -> String?
) : Query<SessionViewQueryState<Any?>, Any?> {
    override fun evaluate(effect: QueryEffect, state: SessionViewQueryState<Any?>): QueryResultType =
        // value to be supplied to underlying query depends on whether session is active (i.e. the session for window is the current one).
        // If current session, supply value from session state.
        // If not current session, supply monoid identity Value
        query.evaluate(
            effect,
            if (state.uuid != null && state.uuid == keyFn(effect)) state.value else query.monoid.identity
        )
}
