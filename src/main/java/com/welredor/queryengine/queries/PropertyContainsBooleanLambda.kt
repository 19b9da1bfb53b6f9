/*
 * Checks whether item converts to a Boolean equal to value. Value must be a QBoolean, otherwise
 * the cast in invoke throws ClassCastException.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson

internal class PropertyContainsBooleanLambda(
    private val value: QJson.QJsonPrimitive,
    private val predicates: Predicates
) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean =
        predicates.asBoolean(item) == (value as QJson.QJsonPrimitive.QBoolean).value
}
