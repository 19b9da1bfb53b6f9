/*
 * Handles a two-parameter command: the first parameter is resolved to a string list of properties
 * and the second evaluated to a Number for predicates.timeNotEqualProperty.
 */
package com.welredor.queryengine.interpreter

@Suppress("ktlint:experimental:property-naming")
private class InterpreterCommandToFunction89<P : Any>(private val interpreter: Interpreter<P>) : (Interpreter.Lookups, String, List<QJson>) -> Any? {
    override operator fun invoke(lookups: Interpreter.Lookups, command: String, params: List<QJson>): Any? {
        // Other counts throw IllegalArgumentException.
        require(params.size == 2)
        val predicates = interpreter.predicates

        val property = Interpreter.resolveStringList(lookups, params[0])
        val time = interpreter.evaluate(lookups, params[1]) as Number

        return predicates.timeNotEqualProperty(property, time)
    }
}
