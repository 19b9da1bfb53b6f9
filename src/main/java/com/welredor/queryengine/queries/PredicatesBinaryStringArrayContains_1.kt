/*
 * Membership test of binaryString of the string at path against set. It reads the property
 * directly with getProperty_ on the PropertyObject instead of going through resolveProperty.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import kotlin.jvm.internal.Lambda

internal class PredicatesBinaryStringArrayContains_1(
    val predicates: Predicates,
    val path: List<String>,
    val set: Set<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // A null value gives false, but a non-null value that is not a PropertyObject makes the
        // cast throw.
        val propertyObject = value as PropertyObject? ?: return false
        val property = propertyObject.getProperty_(path) ?: return false
        val string = predicates.asString(property) ?: return false
        return set.contains(predicates.binaryString(string))
    }
}
