/*
 * Element test that matches when asBoolean of an element equals the QBoolean literal; a null
 * conversion never matches, and any other primitive kind makes the cast throw.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson
import kotlin.jvm.internal.Lambda

internal class PredicatesArrayContainsCompare4(
    val primitive: QJson.QJsonPrimitive,
    val predicates: Predicates
) : Lambda<Boolean>(1), (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean =
        predicates.asBoolean(value) == (primitive as QJson.QJsonPrimitive.QBoolean).value
}
