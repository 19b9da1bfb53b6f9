/*
 * Builds a propertyNotEqual predicate from exactly two arguments: a property path resolved as a
 * string list, and an unevaluated literal that must be a QJsonPrimitive or the cast throws.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction33<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        require(p3.size == 2)
        return interpreter.predicates
            .propertyNotEqual(
                interpreter.resolveStringList(p1, p3[0]),
                p3[1] as QJson.QJsonPrimitive
            )
    }
}
