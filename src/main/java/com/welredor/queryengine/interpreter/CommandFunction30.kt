/*
 * Builds a grouped sum through interpreter.queries.sumWhere from four arguments gathered with
 * defaultIRef as the default. In order they are a property name to sum, a row predicate, the
 * grouping property list, and a transform for the summed Number.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.PropertyObject

internal class CommandFunction30<P>(private val interpreter: Interpreter<P>) : Function3<Interpreter.Lookups,
    String, List<QJson>, Any> {
    override fun invoke(p1: Interpreter.Lookups, p2: String, p3: List<QJson>): Any {
        val commandArguments = interpreter.collectArguments(
            p3,
            4,
            Interpreter.QJsonDefaults.defaultIRef
        )
        require(
            commandArguments.size == 4
        )
        val sumBy = interpreter.resolveString(p1, commandArguments[0])
        // This cast and the one for sumTransform check only the Function1 type, not its type
        // arguments, so a mismatch fails later inside sumWhere.
        val predicate: Function1<PropertyObject<P>?, Boolean> =
            interpreter.evaluate(p1, commandArguments[1]) as Function1<PropertyObject<P>?, Boolean>
        val groupBy = interpreter.resolveStringList(p1, commandArguments[2])
        val sumTransform: Function1<Number, Any> =
            interpreter.evaluate(p1, commandArguments[3]) as Function1<Number, Any>
        return interpreter.queries.sumWhere(
            sumBy,
            predicate,
            groupBy,
            sumTransform
        )
    }
}
