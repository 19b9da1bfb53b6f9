/*
 * Builds an array-length predicate. Arguments are normalised to three entries: a path resolved to
 * a string list, a test over Int, and a predicate, which go to predicates.arrayLength.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicate

class InterpreterCommandToFunction2<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        val coll = interpreter.collect(args, 3, Interpreter.QJsonDefaults.defaultTRef)

        require(coll.count() == 3)

        val path = Interpreter.resolveStringList(lookups, coll[0])

        // Only the function shape is checked after erasure, so a wrong parameter type surfaces
        // when arrayLength calls it.
        val test1 = interpreter.evaluate(lookups, coll[1]) as (Int) -> Any

        val test2 = interpreter.evaluate(lookups, coll[2]) as Predicate<P>

        return interpreter.predicates.arrayLength(path, test1, test2)
    }
}
