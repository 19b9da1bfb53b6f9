/*
 * True when binaryString of the string at path differs from compareTo. Missing input also gives
 * false, so this is not the exact negation of the equals test.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesBinaryStringNotEquals1(
    val predicates: Predicates,
    val compareTo: String,
    val path: List<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        if (value == null) return false
        val property = predicates.resolveProperty(value, path) ?: return false
        val string = predicates.asString(property) ?: return false
        return predicates.binaryString(string) != compareTo
    }
}
