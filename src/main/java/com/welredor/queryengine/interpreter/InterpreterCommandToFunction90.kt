/*
 * Handles a one-parameter command naming a subexpression by index: evaluates the stored reference
 * or call once, caches it in lookups, and returns it as a one-argument function.
 */
package com.welredor.queryengine.interpreter

@Suppress("ktlint:experimental:property-naming")
private class InterpreterCommandToFunction90<P : Any>(private val interpreter: Interpreter<P>) : (Interpreter.Lookups, String, List<QJson>) -> Any? {
    override operator fun invoke(lookups: Interpreter.Lookups, command: String, params: List<QJson>): Any? {
        require(params.size == 1)

        val index = (params[0] as QJson.QJsonPrimitive.QLong).value.toInt()

        // Subexpressions are parsed on first use and cached by index
        val function = lookups.subexpressions.parsed.getOrPut(index) {
            when (val subCall = lookups.subexpressions.unparsed[index]) {
                is QJson.FunctionRef -> interpreter.evaluate(lookups, subCall)
                is QJson.FunctionCall -> interpreter.evaluate(lookups, subCall)
                else -> throw IllegalArgumentException("Unexpected type in subexpression, got $subCall")
            } ?: throw IllegalArgumentException("Unexpected null when parsing subexpression")
        }

        // Erasure means only a Function1 is checked, not its types.
        return function as Function1<*, *>
    }
}
