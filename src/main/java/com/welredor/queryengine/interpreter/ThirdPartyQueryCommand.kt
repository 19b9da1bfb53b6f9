/*
 * Evaluates four arguments, casts them to String, String, Boolean and String in that order, and
 * passes them directly to the factory's thirdPartyQuery.
 */
package com.welredor.queryengine.interpreter

internal class ThirdPartyQueryCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {
        // Arguments are evaluated left to right inside the call, so a failed cast on one argument
        // stops the later ones from being evaluated.
        require(command.size == 4)

        return interpreter.queries.thirdPartyQuery(
            interpreter.evaluate(lookups, command[0]) as String,
            interpreter.evaluate(lookups, command[1]) as String,
            interpreter.evaluate(lookups, command[2]) as Boolean,
            interpreter.evaluate(lookups, command[3]) as String
        )
    }
}
