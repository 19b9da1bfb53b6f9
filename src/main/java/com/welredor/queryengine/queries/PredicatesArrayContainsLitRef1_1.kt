/*
 * Element test that is true when asString of the element equals compareTo; a null string form
 * gives false.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArrayContainsLitRef1_1(
    val predicates: Predicates,
    val compareTo: String
) : Lambda<Boolean>(1), (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean =
        predicates.asString(value) == compareTo
}
