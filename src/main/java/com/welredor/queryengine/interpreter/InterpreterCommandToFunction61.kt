/*
 * Wraps the single evaluated argument, which must be a GeneralPredicate, through
 * fromGeneralPredicate; any other argument count fails the require.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction61<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 1)
    return interpreter.predicates.fromGeneralPredicate(
      interpreter.evaluate(l, args[0] as QJson) as GeneralPredicate
    )
  }
}
