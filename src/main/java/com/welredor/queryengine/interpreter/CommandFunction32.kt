/*
 * Wraps a query for interpreter.queries.mapQuery from exactly two arguments. The first evaluates
 * to a Boolean-to-Any function and the second to a Query over P, and both are passed on in that
 * order.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Query

internal class CommandFunction32<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        require(p3.size == 2)
        val queries = interpreter.queries
        // Both casts check only Function1 and Query, not their type arguments.
        @Suppress("UNCHECKED_CAST")
        val predicate: Function1<Boolean, Any> =
            interpreter.evaluate(p1, p3[0]) as Function1<Boolean, Any>
        @Suppress("UNCHECKED_CAST")
        val query: Query<Any, P> =
            interpreter.evaluate(p1, p3[1]) as Query<Any, P>
        return queries.mapQuery(
            predicate,
            query
        )
    }
}
