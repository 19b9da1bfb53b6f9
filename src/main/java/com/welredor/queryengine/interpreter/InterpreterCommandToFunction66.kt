/*
 * Evaluates the single argument as a list of predicates and returns the combined predicate that
 * predicates.orLoop builds from them.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction66<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    require(list.size == 1)
    val param1 =
      interpreter.evaluate(lookups, list[0]) as List<(Any?) -> Boolean>
    return interpreter.predicates.orLoop(param1)
  }
}
