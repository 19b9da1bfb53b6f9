/*
 * Inverse of the primitive equality test. Input is converted through predicates according to the
 * kind of value and then compared with !=.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson

internal class IsNotEqualLambda(
    private val value: QJson.QJsonPrimitive,
    private val predicates: Predicates
) : (Any?) -> Boolean {
    /**
     * The conversion result is compared directly, so a null result is never turned into false.
     * QLong uses asDouble, and QNull is true for any non-null input.
     */
    override fun invoke(input: Any?): Boolean =
        when (value) {
            is QJson.QJsonPrimitive.QString -> predicates.asString(input) != value.value
            is QJson.QJsonPrimitive.QDouble -> predicates.asDouble(input) != value.value
            is QJson.QJsonPrimitive.QLong -> predicates.asDouble(input) != value.value
            is QJson.QJsonPrimitive.QBoolean -> predicates.asBoolean(input) != value.value
            is QJson.QJsonPrimitive.QNull -> input != null
        }
}
