/*
 * Counts the elements of the array at path that are non-null and accepted by fn, then hands the
 * count to continuation. Elements are read one at a time through propertyType.arrayLength and
 * arrayIndex. For three elements where one is null and one of the other two passes fn,
 * continuation receives 1.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import kotlin.jvm.internal.Lambda

internal class PredicatesArrayLength1(
    val predicates: Predicates,
    val path: List<String>,
    val fn: (Any?) -> Boolean,
    val continuation: (Int) -> Any?
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val property = (value as PropertyObject).getProperty(path)
        if (property != null) {
            val propertyType = predicates.propertyType
            val length = propertyType.arrayLength(property)
            val matches = if (length != null) {
                // The list is presized to length and is used only for its size.
                val list = ArrayList<Any>(length)
                for (i in 0 until length) {
                    val element = propertyType.arrayIndex(property, i)
                    if (element != null && fn(element)) {
                        list.add(element)
                    }
                }
                list
            } else {
                null
            }
            if (matches != null) {
                val result = continuation(matches.size)
                if (result != null) {
                    return result
                }
            }
        }
        // A missing property, a null arrayLength (a value that is not an array) or a null
        // continuation result all fall through to continuation(0).
        return continuation(0)
    }
}
