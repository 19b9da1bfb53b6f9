/*
 * Folds a numeric field over the filtered elements of the array at path and passes the total to
 * continuation. Each element kept by filterArray is read at valuePath through asDouble and merged
 * into the accumulator by fn, starting from initial. For example, with a summing fn, initial 0.0
 * and values 2, missing, 5, the accumulator goes 2, 2, 7 and continuation receives 7.0.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import kotlin.jvm.internal.Lambda

internal class PredicatesArrayFunction1(
    val path: List<String>,
    val predicates: Predicates,
    val filter: (Any?) -> Boolean,
    val initial: Double,
    val continuation: (Double) -> Any?,
    val fn: (Double, Double) -> Double,
    val valuePath: List<String>
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // value must be a PropertyObject, or the cast throws ClassCastException.
        val property = (value as PropertyObject).getProperty(path)
        if (property != null) {
            val items = predicates.filterArray(property, filter)
            if (items != null) {
                var acc = initial
                for (item in items) {
                    val itemProperty = (item as PropertyObject).getProperty(valuePath)
                    // Items without a numeric value contribute the initial value
                    val number = if (itemProperty != null) {
                        predicates.asDouble(itemProperty) ?: initial
                    } else {
                        initial
                    }
                    acc = fn(acc, number)
                }
                val result = continuation(acc)
                // A missing property, a null filterArray result or a null from continuation all
                // end in continuation(initial), so continuation can run twice on one call.
                if (result != null) {
                    return result
                }
            }
        }
        return continuation(initial)
    }
}
