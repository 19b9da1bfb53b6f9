/*
 * Builds a propertySubString predicate from exactly two arguments. The property path is resolved
 * first but passed second, after the second argument, which is resolved as a nullable string.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction45<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        require(p3.size == 2)
        val predicates = interpreter.predicates
        val property = interpreter.resolveStringList(p1, p3[0])
        return predicates
            .propertySubString(
                interpreter.resolveNullableString(p1, p3[1]),
                property
            )
    }
}
