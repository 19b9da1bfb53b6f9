/*
 * Builds an isSubstring predicate from the first argument, resolved as a nullable string. Extra
 * arguments are ignored, and an empty list throws IndexOutOfBoundsException.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction44<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        return interpreter.predicates
            .isSubstring(
                interpreter.resolveNullableString(p1, p3[0])
            )
    }
}
