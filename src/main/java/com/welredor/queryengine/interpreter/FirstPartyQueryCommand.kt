/*
 * Evaluates its single argument to a String and builds a first-party query from it.
 */
package com.welredor.queryengine.interpreter

internal class FirstPartyQueryCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {
        // Any count other than one throws here; a result that is not a String throws
        // ClassCastException.
        require(command.size == 1)
        return interpreter.queries.firstPartyQuery(
            interpreter.evaluate(lookups, command[0]) as String
        )
    }
}
