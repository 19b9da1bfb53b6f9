/*
 * Builds an is-equal predicate from the first argument as an unevaluated primitive; extra
 * arguments are ignored and an empty list throws on indexing.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction62<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    return interpreter.predicates.isEqual(
      args[0] as QJson.QJsonPrimitive
    )
  }
}
