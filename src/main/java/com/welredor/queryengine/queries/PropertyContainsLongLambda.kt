/*
 * Checks whether item converts through asDouble to a value equal to value. Value must be a QLong,
 * otherwise the cast throws ClassCastException.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson

internal class PropertyContainsLongLambda(
    private val value: QJson.QJsonPrimitive,
    private val predicates: Predicates
) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean =
        predicates.asDouble(item) == (value as QJson.QJsonPrimitive.QLong).value
}
