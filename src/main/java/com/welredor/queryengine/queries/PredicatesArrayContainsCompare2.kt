/*
 * Element test that matches when asDouble of an element equals the QDouble literal; a null
 * conversion never matches, and any other primitive kind makes the cast throw.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson
import kotlin.jvm.internal.Lambda

internal class PredicatesArrayContainsCompare2(
    val primitive: QJson.QJsonPrimitive,
    val predicates: Predicates
) : Lambda<Boolean>(1), (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean =
        predicates.asDouble(value) == (primitive as QJson.QJsonPrimitive.QDouble).value
}
