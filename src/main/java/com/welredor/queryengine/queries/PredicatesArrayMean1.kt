/*
 * Averages the asDouble values at valuePath over the filtered elements of the array at path and
 * passes the mean to continuation. A missing property, a null filterArray result or no kept
 * elements give continuation(0.0).
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import kotlin.jvm.internal.Lambda

internal class PredicatesArrayMean1(
    val path: List<String>,
    val predicates: Predicates,
    val fn: (Any?) -> Boolean,
    val continuation: (Double) -> Any?,
    val valuePath: List<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val property = (value as PropertyObject).getProperty(path)
        val items = if (property != null) predicates.filterArray(property, fn) else null
        return if (items != null && items.isNotEmpty()) {
            var sum = 0.0
            for (item in items) {
                // A non-numeric value adds 0.0 but still counts in the divisor, so 4, a non-number
                // and 8 average to 4.0.
                sum += predicates.asDouble((item as PropertyObject).getProperty(valuePath)) ?: 0.0
            }
            continuation(sum / items.size)
        } else {
            continuation(0.0)
        }
    }
}
