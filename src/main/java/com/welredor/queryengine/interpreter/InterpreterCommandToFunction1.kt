/*
 * Builds an array-intersection predicate from a command. The arguments are normalised to three
 * entries. The first is resolved to a string-list path and the other two are evaluated as
 * predicates, then all three go to predicates.arrayIntersection.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicate

class InterpreterCommandToFunction1<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        val coll = interpreter.collect(args, 3, Interpreter.QJsonDefaults.defaultTRef)

        // collect was asked for three entries with a reference default, so any other count is
        // rejected here with IllegalArgumentException.
        require(coll.count() == 3)

        val path = Interpreter.resolveStringList(lookups, coll[0])

        val test1 = interpreter.evaluate(lookups, coll[1]) as Predicate<P>

        val test2 = interpreter.evaluate(lookups, coll[2]) as Predicate<P>

        return interpreter.predicates.arrayIntersection(path, test1, test2)
    }
}
