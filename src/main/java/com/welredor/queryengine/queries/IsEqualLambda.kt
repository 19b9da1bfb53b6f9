/*
 * Tests input for equality with a JSON primitive. Input is converted through predicates according
 * to the primitive's kind before the comparison.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson

internal class IsEqualLambda(
    private val value: QJson.QJsonPrimitive,
    private val predicates: Predicates
) : (Any?) -> Boolean {
    /**
     * QLong is compared through asDouble, the same as QDouble. QNull matches only a null input and
     * does no conversion.
     */
    override fun invoke(input: Any?): Boolean =
        when (value) {
            is QJson.QJsonPrimitive.QString -> predicates.asString(input) == value.value
            is QJson.QJsonPrimitive.QDouble -> predicates.asDouble(input) == value.value
            is QJson.QJsonPrimitive.QLong -> predicates.asDouble(input) == value.value
            is QJson.QJsonPrimitive.QBoolean -> predicates.asBoolean(input) == value.value
            is QJson.QJsonPrimitive.QNull -> input == null
        }
}
