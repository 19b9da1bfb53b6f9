/*
 * Evaluates a model id string and a predicate over a nullable Double, then asks the queries
 * factory for a lookalike-model query built from both.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST")
internal class LookalikeModelQueryCommand<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {

        require(command.size == 2)
        val modelId = interpreter.evaluate(lookups, command[0]) as String
        // At runtime this cast only checks for a one-argument function, so a predicate with other
        // parameter types fails only when it is called.
        val predicate = interpreter.evaluate(lookups, command[1]) as (Double?) -> Boolean

        return interpreter.queries.lookalikeModelQuery(
            modelId,
            predicate
        )
    }
}
