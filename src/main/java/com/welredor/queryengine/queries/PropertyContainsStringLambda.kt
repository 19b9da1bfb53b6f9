/*
 * Checks whether item's string form equals value. Value must be a QString, otherwise the cast
 * throws ClassCastException.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson

internal class PropertyContainsStringLambda(
    private val value: QJson.QJsonPrimitive,
    private val predicates: Predicates
) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean =
        predicates.asString(item) == (value as QJson.QJsonPrimitive.QString).value
}
