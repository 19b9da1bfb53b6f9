/*
 * True when the string at path, after binaryString conversion, is in set. A null record, a missing
 * property or a null string form each give false.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesBinaryStringArrayContains1(
    val predicates: Predicates,
    val path: List<String>,
    val set: Set<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        if (value == null) return false
        val property = predicates.resolveProperty(value, path) ?: return false
        val string = predicates.asString(property) ?: return false
        return set.contains(predicates.binaryString(string))
    }
}
