/*
 * Applies operation to the property at path read through asDouble and to number converted to
 * Double; for example, property 5 and number 3 give operation(5.0, 3.0). A missing property or a
 * null asDouble result yields false.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesEvaluatePropertyNumberPredicate1(
    val predicates: Predicates,
    val number: Number,
    val path: List<String>,
    val operation: (Double, Double) -> Boolean
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val property = predicates.resolveProperty(value, path)
        return if (property != null) {
            val propertyNumber: Number? = predicates.asDouble(property)
            val result = if (propertyNumber != null) {
                operation(propertyNumber.toDouble(), number.toDouble())
            } else {
                null
            }
            result ?: false
        } else {
            false
        }
    }
}
