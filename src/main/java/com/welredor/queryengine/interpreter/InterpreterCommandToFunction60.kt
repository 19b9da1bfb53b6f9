/*
 * Builds an is-less-or-equal predicate from one evaluated argument that must be a boxed Double; an
 * Int result fails the cast.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction60<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 1)
    return interpreter.predicates.isLessEqual(
      interpreter.evaluate(l, args[0] as QJson) as Double
    )
  }
}
