/*
 * Builds a countWhere query. Arguments are normalised to three entries with an integer-reference
 * default: a property path string, an object predicate, and a formula applied to the Long count.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.PropertyObjectPredicate

class InterpreterCommandToFunction13<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        val coll = interpreter.collect(args, 3, Interpreter.QJsonDefaults.defaultIRef)

        // collect was asked for three entries, so any other result count fails here with
        // IllegalArgumentException.
        require(coll.count() == 3)

        val path = interpreter.resolveString(lookups, coll[0])

        val predicate = interpreter.evaluate(lookups, coll[1]) as PropertyObjectPredicate<P>

        // Only the function shape survives erasure, so a formula with other parameter types fails
        // only when countWhere invokes it.
        val formula = interpreter.evaluate(lookups, coll[2]) as (Long) -> Any

        return interpreter.queries.countWhere(path, predicate, formula)
    }
}
