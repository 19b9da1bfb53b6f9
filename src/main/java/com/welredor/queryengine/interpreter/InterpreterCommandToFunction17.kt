/*
 * Takes exactly one argument, evaluates it as a general query, and returns queries.sessionQuery
 * applied to it.
 */
package com.welredor.queryengine.interpreter

class InterpreterCommandToFunction17<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        // Zero or several arguments throw IllegalArgumentException; a non-query value fails at the
        // cast.
        require(args.count() == 1)

        val queriesP = interpreter.queries

        val query = interpreter.evaluate(lookups, args[0]) as GeneralQuery<P>

        return queriesP.sessionQuery(query)
    }
}
