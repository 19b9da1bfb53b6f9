/*
 * Handles a one-parameter command by evaluating the parameter to a Number and returning
 * predicates.timeLessEqual of it.
 */
package com.welredor.queryengine.interpreter

@Suppress("ktlint:experimental:property-naming")
private class InterpreterCommandToFunction86<P : Any>(private val interpreter: Interpreter<P>) : (Interpreter.Lookups, String, List<QJson>) -> Any? {
    override operator fun invoke(lookups: Interpreter.Lookups, command: String, params: List<QJson>): Any? {
        // require throws IllegalArgumentException unless exactly one parameter is given.
        require(params.size == 1)
        val predicates = interpreter.predicates

        val x0 = interpreter.evaluate(lookups, params[0]) as Number

        return predicates.timeLessEqual(x0)
    }
}
