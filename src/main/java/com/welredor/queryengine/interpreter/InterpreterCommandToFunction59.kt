package com.welredor.queryengine.interpreter

/**
 * Builds an is-less predicate from one evaluated argument that must be a boxed Double; an Int
 * result fails the cast.
 */
internal class InterpreterCommandToFunction59<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 1)
    return interpreter.predicates.isLess(
      interpreter.evaluate(l, args[0] as QJson) as Double
    )
  }
}
