/*
 * Needs exactly two arguments. It resolves the first to a list of keys and the second to an FSM
 * identifier, then returns predicates.propertyAhoCorasickSearch over them.
 */
package com.welredor.queryengine.interpreter

class InterpreterCommandToFunction11<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        // Any other argument count fails with IllegalArgumentException before either argument is
        // resolved.
        require(args.count() == 2)

        val keys = Interpreter.resolveStringList(lookups, args[0])

        val haystack = interpreter.parseFsmIdentifier(lookups, args[1])

        return interpreter.predicates.propertyAhoCorasickSearch(keys, haystack)
    }
}
