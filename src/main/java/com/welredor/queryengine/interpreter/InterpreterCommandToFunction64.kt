/*
 * Builds an is-not-equal predicate from exactly one argument, cast to a primitive without
 * evaluation, unlike the evaluated numeric comparisons.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction64<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 1)
    return interpreter.predicates.isNotEqual(
      args[0] as QJson.QJsonPrimitive
    )
  }
}
