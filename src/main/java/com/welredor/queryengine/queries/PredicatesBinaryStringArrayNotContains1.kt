/*
 * Negated membership of binaryString of the string at path in set. Missing input still gives
 * false, so this is not the exact negation of the contains test.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesBinaryStringArrayNotContains1(
    val predicates: Predicates,
    val path: List<String>,
    val set: Set<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        if (value == null) return false
        val property = predicates.resolveProperty(value, path) ?: return false
        val string = predicates.asString(property) ?: return false
        return !set.contains(predicates.binaryString(string))
    }
}
