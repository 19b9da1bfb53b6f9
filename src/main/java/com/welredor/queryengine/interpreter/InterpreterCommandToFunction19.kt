/*
 * Builds a maxWhere query from four entries, normalised with an integer-reference default. These
 * are a path string, an object predicate filtering candidates, a selector requirement list, and an
 * evaluated general predicate as selector input.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.PropertyObjectPredicate

class InterpreterCommandToFunction19<P : Any>(val interpreter: Interpreter<P>) :
    Function3<Interpreter.Lookups<P>, String, List<QJson>, Any?> {
    override operator fun invoke(lookups: Interpreter.Lookups<P>, command: String, args: List<QJson>): Any? {
        val coll = interpreter.collect(args, 4, Interpreter.QJsonDefaults.defaultIRef)

        require(coll.count() == 4)

        val path = interpreter.resolveString(lookups, coll[0])

        val predicate = interpreter.evaluate(lookups, coll[1]) as PropertyObjectPredicate<P>

        // This entry uses the static list resolver, whereas the path uses the instance string
        // resolver.
        val selectorRequirement = Interpreter.resolveStringList(lookups, coll[2])

        // The cast carries no type parameter, so only the GeneralPredicate class itself is
        // checked.
        val selectorInput = interpreter.evaluate(lookups, coll[3]) as GeneralPredicate

        return interpreter.queries.maxWhere(path, predicate, selectorRequirement, selectorInput)
    }
}
