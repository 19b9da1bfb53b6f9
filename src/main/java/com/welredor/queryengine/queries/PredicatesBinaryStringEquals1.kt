/*
 * True when binaryString of the string at path equals compareTo. A null record, a missing property
 * or a null string form each give false.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesBinaryStringEquals1(
    val predicates: Predicates,
    val compareTo: String,
    val path: List<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        if (value == null) return false
        val property = predicates.resolveProperty(value, path) ?: return false
        val string = predicates.asString(property) ?: return false
        return predicates.binaryString(string) == compareTo
    }
}
