/*
 * Resolves the first argument as a string list and evaluates the second as a number, then passes
 * both in that order to predicates.timeEqualProperty.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction79<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    require(list.size == 2)
    val param1 = Interpreter.resolveStringList(lookups, list[0])
    // The second argument must evaluate to a Number, or the cast throws ClassCastException.
    val param2 =
      interpreter.evaluate(lookups, list[1]) as Number
    return interpreter.predicates.timeEqualProperty(param1, param2)
  }
}
