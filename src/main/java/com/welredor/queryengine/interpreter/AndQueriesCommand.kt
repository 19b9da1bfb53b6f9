/*
 * Evaluates every argument in the command list to a query and passes the whole list to the
 * interpreter's queries factory as one conjunction.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Query

@Suppress("UNCHECKED_CAST")
internal class AndQueriesCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {

    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {
        // Fewer than two operands throws IllegalArgumentException before any argument is
        // evaluated.
        require(command.size >= 2)
        return interpreter.queries.andQueries(
            command.map { interpreter.evaluate(lookups, it) as Query<Any, P> }
        )
    }
}
