/*
 * Builds a binaryStringArrayNotContainsRef predicate from exactly two arguments: a property path
 * resolved as a string list, and a value that must evaluate to a List, whose element type goes
 * unchecked at runtime.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction41<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        require(p3.size == 2)
        @Suppress("UNCHECKED_CAST")
        return interpreter.predicates
            .binaryStringArrayNotContainsRef(
                interpreter.resolveStringList(p1, p3[0]),
                interpreter.evaluate(p1, p3[1]) as List<String>
            )
    }
}
