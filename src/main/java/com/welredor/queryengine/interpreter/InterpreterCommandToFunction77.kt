/*
 * Evaluates both arguments as numbers and returns the predicate from predicates.timeBetween,
 * keeping the arguments in their original order.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction77<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    require(list.size == 2)
    // A value that is not a Number, such as a string, throws ClassCastException, because no
    // conversion is attempted.
    val param1 = interpreter.evaluate(lookups, list[0]) as Number
    val param2 =
      interpreter.evaluate(lookups, list[1]) as Number
    return interpreter.predicates.timeBetween(param1, param2)
  }
}
