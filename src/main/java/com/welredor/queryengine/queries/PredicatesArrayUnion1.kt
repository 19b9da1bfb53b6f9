/*
 * Runs arraySetOperation on the array at path with both mapping functions and true as the last
 * flag, where the intersection variant passes false; a missing property gives false.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArrayUnion1(
    val predicates: Predicates,
    val path: List<String>,
    val mapfn1: (Any?) -> Any?,
    val mapfn2: (Any?) -> Any?
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val property = predicates.resolveProperty(value, path)
        return if (property != null) predicates.arraySetOperation(property, mapfn1, mapfn2, true) else false
    }
}
