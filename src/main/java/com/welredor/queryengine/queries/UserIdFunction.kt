/*
 * Key function that maps each QueryEffect to its userId, which may be null.
 */
package com.welredor.queryengine.queries

internal object UserIdFunction : (QueryEffect) -> String? {
    override fun invoke(query: QueryEffect): String? = query.userId
}
