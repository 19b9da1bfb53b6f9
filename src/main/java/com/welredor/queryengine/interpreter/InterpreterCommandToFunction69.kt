/*
 * Resolves the first argument to a nullable string and returns the predicate that
 * predicates.arrayContainsLitRef builds from it.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError", "USELESS_CAST")
internal class InterpreterCommandToFunction69<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    // There is no count check, so an empty list throws IndexOutOfBoundsException here and extra
    // arguments are ignored.
    val param1 =
      Interpreter.resolveNullableString(interpreter, lookups, list[0])
    return interpreter.predicates.arrayContainsLitRef(param1)
  }
}
