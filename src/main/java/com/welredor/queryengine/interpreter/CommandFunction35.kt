/*
 * Builds a propertyGreaterEqual predicate from exactly two arguments: a property path resolved as
 * a string list, and a threshold whose evaluated value must be a Number, else ClassCastException.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction35<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        require(p3.size == 2)
        return interpreter.predicates
            .propertyGreaterEqual(
                interpreter.resolveStringList(p1, p3[0]),
                interpreter.evaluate(p1, p3[1]) as Number
            )
    }
}
