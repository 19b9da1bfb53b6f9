/*
 * Checks that the property at path equals a literal, converting the property through predicates to
 * the same kind as the primitive.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive

internal class PropertyEqualPath(
    private val path: List<*>,
    private val primitive: QJsonPrimitive,
    private val predicates: Predicates
) : (Any?) -> Boolean {
    override fun invoke(event: Any?): Boolean {
        // A null event fails the match, and a non-null event that is not a PropertyObject throws
        // on the cast.
        val obj = event as PropertyObject? ?: return false
        val property = obj.getProperty_(path)

        // Long literals are compared as doubles, so 3 matches a property read as 3.0; QNull
        // matches only when getProperty_ returns null; any other primitive throws.
        return when (primitive) {
            is QJsonPrimitive.QString -> predicates.asStringValue(property) == primitive.value
            is QJsonPrimitive.QDouble -> predicates.asDoubleValue(property) == primitive.value
            is QJsonPrimitive.QLong -> predicates.asDoubleValue(property) == primitive.value.toDouble()
            is QJsonPrimitive.QBoolean -> predicates.asBooleanValue(property) == primitive.value
            is QJsonPrimitive.QNull -> property == null
            else -> throw IllegalArgumentException("invalid property type when comparing properties [$primitive]")
        }
    }
}
