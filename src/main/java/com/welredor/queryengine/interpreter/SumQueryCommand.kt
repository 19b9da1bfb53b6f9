/*
 * Evaluates three arguments in order (two queries, then a summing function) and passes them to the
 * queries factory's sumQuery.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Query

@Suppress("UNCHECKED_CAST")
internal class SumQueryCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {

        require(command.size == 3)
        val query1 = interpreter.evaluate(lookups, command[0]) as Query<Any, P>
        val query2 = interpreter.evaluate(lookups, command[1]) as Query<Any, P>
        // The third argument must be a one-argument function; its Number parameter type is not
        // checked by the cast, so a mismatch shows up only when the function runs.
        val summingF = interpreter.evaluate(lookups, command[2]) as (Number) -> Any

        return interpreter.queries.sumQuery(query1, query2, summingF)
    }
}
