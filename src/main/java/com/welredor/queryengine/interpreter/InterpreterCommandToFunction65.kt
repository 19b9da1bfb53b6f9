/*
 * Evaluates the single argument as a list of predicates and returns the combined predicate that
 * predicates.andLoop builds from them.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction65<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    require(list.size == 1)
    // Only the List type is checked here, so an element that is not a predicate fails later, when
    // it is called.
    val param1 =
      interpreter.evaluate(lookups, list[0]) as List<(Any?) -> Boolean>
    return interpreter.predicates.andLoop(param1)
  }
}
