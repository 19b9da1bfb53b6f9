/*
 * Resolves the property at propertyPath through predicates and compares it with a JSON primitive.
 * The property is converted according to the primitive's kind before the comparison.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson

internal class PropertyEqualLambda(
    private val value: QJson.QJsonPrimitive,
    private val predicates: Predicates,
    private val propertyPath: List<*>
) : (Any?) -> Boolean {
    /**
     * Unlike the other property lambdas, this one does not turn a null resolved value into false.
     * The null reaches the when, so a QNull value matches a missing or null property.
     */
    override fun invoke(input: Any?): Boolean =
        predicates
            .resolveProperty(input, propertyPath)
            .let {
                // QLong goes through asDouble, the same as QDouble. Any primitive subtype not
                // listed throws IllegalArgumentException with value in the message.
                when (value) {
                    is QJson.QJsonPrimitive.QString -> predicates.asString(it) == value.value
                    is QJson.QJsonPrimitive.QDouble -> predicates.asDouble(it) == value.value
                    is QJson.QJsonPrimitive.QLong -> predicates.asDouble(it) == value.value
                    is QJson.QJsonPrimitive.QBoolean -> predicates.asBoolean(it) == value.value
                    is QJson.QJsonPrimitive.QNull -> it == null
                    else -> throw IllegalArgumentException(
                        "invalid property type when comparing properties [$value]"
                    )
                }
            }
}
