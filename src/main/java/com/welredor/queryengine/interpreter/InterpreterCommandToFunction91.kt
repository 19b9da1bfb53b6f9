/*
 * Handles a four-parameter command: resolves a property name, evaluates a predicate, a
 * Number-to-result function and a percentage, then returns queries.distinctSessionCountQuery built
 * from them.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.PropertyObjectPredicate

@Suppress("ktlint:experimental:property-naming", "UNCHECKED_CAST")
private class InterpreterCommandToFunction91<P : Any>(private val interpreter: Interpreter<P>) : (Interpreter.Lookups, String, List<QJson>) -> Any? {
    override operator fun invoke(lookups: Interpreter.Lookups, command: String, params: List<QJson>): Any? {
        require(params.size == 4)
        val queries = interpreter.queries

        val propertyName = interpreter.resolveString(lookups, params[0])
        // Erasure makes this and the next cast check only the class, not P or the function's
        // types, hence UNCHECKED_CAST.
        val predicate = interpreter.evaluate(lookups, params[1]) as PropertyObjectPredicate<P>
        val result = interpreter.evaluate(lookups, params[2]) as (Number) -> Any
        val percentage = interpreter.evaluate(lookups, params[3]) as Number

        return queries.distinctSessionCountQuery(propertyName, predicate, result, percentage)
    }
}
