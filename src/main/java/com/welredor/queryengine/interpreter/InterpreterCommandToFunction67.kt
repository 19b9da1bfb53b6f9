/*
 * Evaluates the single argument and hands the value, of any type, to predicates.arrayContains,
 * returning the predicate it builds.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError", "USELESS_CAST")
internal class InterpreterCommandToFunction67<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    // Exactly one argument is accepted, and any other count throws IllegalArgumentException before
    // evaluation.
    require(list.size == 1)
    val param1 =
      interpreter.evaluate(lookups, list[0]) as Any
    return interpreter.predicates.arrayContains(param1)
  }
}
