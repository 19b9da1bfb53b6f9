/*
 * Element test that compares asDouble of an element with the QLong literal widened to Double, so
 * 3L matches an element reading 3.0; a null conversion never matches.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson
import kotlin.jvm.internal.Lambda

internal class PredicatesArrayContainsCompare3(
    val primitive: QJson.QJsonPrimitive,
    val predicates: Predicates
) : Lambda<Boolean>(1), (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean =
        predicates.asDouble(value) == (primitive as QJson.QJsonPrimitive.QLong).value.toDouble()
}
