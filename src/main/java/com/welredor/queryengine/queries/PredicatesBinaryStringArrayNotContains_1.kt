/*
 * Negated membership of binaryString of the string at path in set, read with getProperty_. A null
 * record, a missing property or a null string form still give false.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import kotlin.jvm.internal.Lambda

internal class PredicatesBinaryStringArrayNotContains_1(
    val predicates: Predicates,
    val path: List<String>,
    val set: Set<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // A non-null value that is not a PropertyObject makes the cast throw.
        val propertyObject = value as PropertyObject? ?: return false
        val property = propertyObject.getProperty_(path) ?: return false
        val string = predicates.asString(property) ?: return false
        return !set.contains(predicates.binaryString(string))
    }
}
