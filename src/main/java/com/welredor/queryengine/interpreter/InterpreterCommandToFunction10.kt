/*
 * Hands argument parsing to parsePropertyFunction, passing predicates.anyPredicate as the builder
 * it applies. The command name is not used.
 */
package com.welredor.queryengine.interpreter

class InterpreterCommandToFunction10<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        return interpreter.parsePropertyFunction(lookups, args, interpreter.predicates::anyPredicate)
    }
}
