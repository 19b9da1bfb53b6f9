/*
 * Matches a record whose array at path holds an element whose string form equals compareTo, with
 * PredicatesArrayContainsLitRef1_1 as the element test.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArrayContainsLitRef1(
    val predicates: Predicates,
    val compareTo: String,
    val path: List<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val property = predicates.resolveProperty(value, path)
        return if (property != null) {
            // A new element test is built on each call; a missing property returns false before
            // arrayContains runs.
            predicates.arrayContains(property, PredicatesArrayContainsLitRef1_1(predicates, compareTo))
        } else {
            false
        }
    }
}
