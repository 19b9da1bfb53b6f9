/*
 * A query whose result comes from the effect's activation flags rather than from stored state. Its
 * delta and monoid carry only Unit.
 */
package com.welredor.queryengine.queries

internal class ThirdPartyQuery(
    private val monoid: ThirdPartyQueryMonoid,
    private val delta: ThirdPartyQueryDelta,
    private val queries: Queries,
    private val key: String,
    private val subKey: String,
    private val force: Boolean,
    private val segment: String
) : Query<Unit, Any> {
    override fun delta(): QueryDelta<Unit, Any> = delta
    override fun monoid(): QueryMonoid<Unit> = monoid
    override fun result(effect: QueryEffect, a: Any): QueryResultType {
        with(queries) {
            val activated = effect.activations[key]?.get(subKey) ?: false
            // A forced query reports the activation through the callback even when the flag is
            // false or absent. In that case the result still reads false.
            if (force || activated) {
                effect.segmentActivation(key, subKey, segment)
            }
            return activated.toResultType()
        }
    }
}
