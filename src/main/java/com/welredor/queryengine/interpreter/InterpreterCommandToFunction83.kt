/*
 * Handles a two-parameter command by resolving the first parameter to a string list of properties
 * and evaluating the second to a Number, then returning predicates.timeGreaterEqualProperty of
 * both.
 */
package com.welredor.queryengine.interpreter

@Suppress("ktlint:experimental:property-naming")
private class InterpreterCommandToFunction83<P : Any>(private val interpreter: Interpreter<P>) : (Interpreter.Lookups, String, List<QJson>) -> Any? {
    override operator fun invoke(lookups: Interpreter.Lookups, command: String, params: List<QJson>): Any? {
        require(params.size == 2)
        val predicates = interpreter.predicates

        val property = Interpreter.resolveStringList(lookups, params[0])
        val time = interpreter.evaluate(lookups, params[1]) as Number

        return predicates.timeGreaterEqualProperty(property, time)
    }
}
