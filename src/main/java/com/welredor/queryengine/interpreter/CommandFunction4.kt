/*
 * Turns a command's raw arguments into a call to interpreter.predicates.arrayMin. The arguments
 * are gathered into four slots, with defaultTRef as the default. The first two are resolved as
 * string lists and the last two are evaluated into functions.
 */
package com.welredor.queryengine.interpreter

internal class CommandFunction4<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any?> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        val commandArguments = interpreter.collectArguments(
            p3,
            4,
            Interpreter.QJsonDefaults.defaultTRef
        )
        // Throws IllegalArgumentException unless exactly four arguments were gathered, which keeps
        // indexes 0 to 3 below in range.
        require(
            commandArguments.size == 4
        )
        val property: List<String> = interpreter.resolveStringList(p1, commandArguments[0])
        val theta: List<String> = interpreter.resolveStringList(p1, commandArguments[1])
        // The cast checks only that the value is a Function1; wrong parameter types surface as
        // ClassCastException when it is invoked.
        @Suppress("UNCHECKED_CAST")
        val f: Function1<Double, Any> =
            interpreter.evaluate(p1, commandArguments[2]) as Function1<Double, Any>
        @Suppress("UNCHECKED_CAST")
        val predicate: Function1<Any?, Boolean> =
            interpreter.evaluate(p1, commandArguments[3]) as Function1<Any?, Boolean>
        return interpreter.predicates.arrayMin(property, theta, f, predicate)
    }
}
