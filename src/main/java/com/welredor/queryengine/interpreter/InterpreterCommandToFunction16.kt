/*
 * Wraps an evaluated general query in queries.lastN with a maximum count and a retention.
 * Arguments are normalised to four, with a literal QLong 1 as the default. The second argument is
 * resolved and discarded.
 */
package com.welredor.queryengine.interpreter

class InterpreterCommandToFunction16<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        // The default is a literal long 1 rather than a reference. A missing retention, for
        // example, therefore evaluates to 1.
        val coll = interpreter.collect(args, 4, QJson.QJsonPrimitive.QLong(1L))

        require(coll.count() == 4)

        val query = interpreter.evaluate(lookups, coll[0]) as GeneralQuery<P>

        // The column name is resolved but its value is not used.
        interpreter.resolveString(lookups, coll[1])

        val maxQueryCount = interpreter.evaluate(lookups, coll[2]) as Number

        // Retention is evaluated and may be any Number, not only a literal long.
        val retentionSeconds = interpreter.evaluate(lookups, coll[3]) as Number

        return interpreter.queries.lastN(query, maxQueryCount, retentionSeconds)
    }
}
