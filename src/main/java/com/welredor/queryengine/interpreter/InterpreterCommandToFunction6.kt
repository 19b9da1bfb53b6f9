/*
 * Builds an array-sum predicate from four arguments: two paths resolved to string lists, an
 * evaluated function on Double, and an evaluated general predicate.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction6<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    // missing trailing arguments are filled in from the defaults
    val defaults: Array<QJson> = arrayOf(Interpreter.QJsonDefaults.defaultTRef)
    // Any argument list that collectArguments cannot bring to exactly four fails the require
    // below.
    val arguments: List<Any?> = interpreter.collectArguments(args, 4, *defaults)
    require(arguments.size == 4)
    // The function cast is unchecked under erasure, so a wrong parameter type surfaces only when
    // the function is invoked.
    return interpreter.predicates.arraySum(
      Interpreter.resolveStringList(l, arguments[0] as QJson),
      Interpreter.resolveStringList(l, arguments[1] as QJson),
      interpreter.evaluate(l, arguments[2] as QJson) as (Double) -> Any,
      interpreter.evaluate(l, arguments[3] as QJson) as GeneralPredicate
    )
  }
}
