/*
 * Evaluates the single argument as a number and returns the predicate that predicates.timeGreater
 * builds from it.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction80<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    require(list.size == 1)
    // A value that is not a Number throws ClassCastException here.
    val param1 =
      interpreter.evaluate(lookups, list[0]) as Number
    return interpreter.predicates.timeGreater(param1)
  }
}
