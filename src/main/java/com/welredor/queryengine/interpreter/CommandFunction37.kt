/*
 * Builds a binaryStringNotEquals predicate from exactly two arguments. The property path is
 * resolved first but passed second, after the evaluated comparison string, which must be a String
 * or the cast throws.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction37<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        require(p3.size == 2)
        val predicates = interpreter.predicates
        val property = interpreter.resolveStringList(p1, p3[0])
        return predicates
            .binaryStringNotEquals(
                interpreter.evaluate(p1, p3[1]) as String,
                property
            )
    }
}
