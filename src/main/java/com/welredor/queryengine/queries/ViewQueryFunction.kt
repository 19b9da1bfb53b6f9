/*
 * Maps an effect to its event type, or null when none is set.
 */
package com.welredor.queryengine.queries

internal object ViewQueryFunction : (QueryEffect) -> String? {
    override fun invoke(effect: QueryEffect) = effect.eventType
}
