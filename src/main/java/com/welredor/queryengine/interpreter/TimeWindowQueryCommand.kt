/*
 * Builds a time-window query from a query, a window size and a bucket count. The argument list
 * first goes through Interpreter.collectArguments with a target of three and one default value;
 * each of the three arguments is then evaluated and cast before the factory's timeWindow is
 * called.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Query

@Suppress("UNCHECKED_CAST")
internal class TimeWindowQueryCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        commandWithOptionals: List<QJson>
    ): Any {

        // The bucket count defaults to 100 when omitted.
        val command = Interpreter.collectArguments(
            interpreter,
            commandWithOptionals,
            3,
            arrayOf(QJson.QJsonPrimitive.QLong(100))
        )

        // This checks the list returned by collectArguments, not the caller's original list.
        require(command.size == 3)

        val query = interpreter.evaluate(lookups, command[0]) as Query<Any, P>

        val window = interpreter.evaluate(lookups, command[1]) as Number
        // Both values are only cast to Number, so integer and floating-point results are accepted.
        val numberBuckets = interpreter.evaluate(lookups, command[2]) as Number

        return interpreter.queries.timeWindow(
            query,
            window,
            numberBuckets
        )
    }
}
