/*
 * Matches a record when the array at path contains an element accepted by thunk; a missing
 * property returns false without calling arrayContains.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArrayContains1(
    val predicates: Predicates,
    val path: List<String>,
    val thunk: (Any?) -> Boolean
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val property = predicates.resolveProperty(value, path)
        return if (property != null) predicates.arrayContains(property, thunk) else false
    }
}
