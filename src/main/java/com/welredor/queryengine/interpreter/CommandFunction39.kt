/*
 * Builds a binaryStringArrayNotContains predicate from exactly two arguments: a property path
 * resolved as a string list, and a value that must evaluate to a List of unchecked element type.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction39<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        require(p3.size == 2)
        return interpreter.predicates
            .binaryStringArrayNotContains(
                interpreter.resolveStringList(p1, p3[0]),
                interpreter.evaluate(p1, p3[1]) as List<String>
            )
    }
}
