/*
 * Handles a command by passing the lookups and the whole parameter list to
 * interpreter.parsePropertyFunction, with predicates::allPredicates as the function it builds
 * from; no parameter count is checked here.
 */
package com.welredor.queryengine.interpreter

@Suppress("ktlint:experimental:property-naming")
private class InterpreterCommandToFunction9<P : Any>(private val interpreter: Interpreter<P>) : (Interpreter.Lookups, String, List<QJson>) -> Any? {
    override operator fun invoke(lookups: Interpreter.Lookups, command: String, params: List<QJson>): Any? {
        val predicates = interpreter.predicates

        return interpreter.parsePropertyFunction(
            lookups,
            params,
            predicates::allPredicates,
        )
    }
}
