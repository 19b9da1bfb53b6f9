/*
 * Wraps an evaluated general query in queries.firstN with a maximum count. Exactly three arguments
 * are needed; the middle one is resolved as a string but then discarded.
 */
package com.welredor.queryengine.interpreter

class InterpreterCommandToFunction15<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        require(args.count() == 3)

        val queriesP = interpreter.queries

        val query = interpreter.evaluate(lookups, args[0]) as GeneralQuery<P>

        // The column name is resolved but its value is not used.
        interpreter.resolveString(lookups, args[1])

        // Any Number type is accepted here, whether Int or Long. A value that is not a Number
        // throws ClassCastException.
        val maxQueryCount = interpreter.evaluate(lookups, args[2]) as Number

        return queriesP.firstN(query, maxQueryCount)
    }
}
