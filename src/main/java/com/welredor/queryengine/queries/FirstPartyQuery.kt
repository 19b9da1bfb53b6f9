/*
 * Ignores the aggregated value and reports whether the effect's "1p" activation map marks key as
 * true; a missing map or key gives false.
 */
package com.welredor.queryengine.queries

class FirstPartyQuery(
    override val monoid: FirstPartyQueryMonoid,
    override val delta: FirstPartyQueryDelta,
    private val queries: Queries,
    private val key: String,
) : Query<Unit, Any> {
    override fun transform(effect: QueryEffect, o: Any): QueryResultType {
        @Suppress("UNCHECKED_CAST")
        return ((effect.activations["1p"] as Map<String, Boolean>?)?.get(key) ?: false).toResultType()
    }
}
