/*
 * Evaluates exactly two arguments to queries and joins them with the queries factory's binary and
 * operation.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Query

@Suppress("UNCHECKED_CAST")
internal class AndQueryCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {

        // Unlike the list-based AndQueriesCommand, this form takes exactly two operands; any other
        // count throws IllegalArgumentException before evaluation.
        require(command.size == 2)
        val query1: Query<Any, P> =
            interpreter.evaluate(lookups, command[0]) as Query<Any, P>
        val query2: Query<Any, P> =
            interpreter.evaluate(lookups, command[1]) as Query<Any, P>

        return interpreter.queries.andQuery(query1, query2)
    }
}
