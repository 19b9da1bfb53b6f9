/*
 * Evaluates every argument to a query and passes the full list to the queries factory as one
 * disjunction.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Query

@Suppress("UNCHECKED_CAST")
internal class OrQueriesCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {

    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {
        // Zero or one operand throws IllegalArgumentException before anything is evaluated.
        require(command.size >= 2)
        return interpreter.queries.orQueries(
            command.map { interpreter.evaluate(lookups, it) as Query<Any, P> }
        )
    }
}
