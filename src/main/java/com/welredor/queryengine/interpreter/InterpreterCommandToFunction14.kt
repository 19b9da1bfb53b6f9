/*
 * Builds a bounded countWhere query from exactly four arguments: a path, an object predicate, a
 * Long-to-value formula and a retention in seconds. There is no default filling, so every argument
 * must be present.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.PropertyObjectPredicate

class InterpreterCommandToFunction14<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any {
        // Four arguments are required; fewer or more throw IllegalArgumentException.
        require(args.count() == 4)

        val queriesP = interpreter.queries

        val path = interpreter.resolveString(lookups, args[0])

        val predicate = interpreter.evaluate(lookups, args[1]) as PropertyObjectPredicate<P>

        val formula = interpreter.evaluate(lookups, args[2]) as (Long) -> Any

        // Unlike the other arguments, retention is read straight from the argument list and is not
        // evaluated. A reference or expression that would yield a Long is rejected, and the
        // message shows the offending argument.
        val retentionSeconds = args[3].let {
            (it as? QJson.QJsonPrimitive.QLong)?.value
                ?: throw IllegalArgumentException("Must be a Long, was: $it")
        }

        return queriesP.boundedCountWhere(path, predicate, formula, retentionSeconds)
    }
}
