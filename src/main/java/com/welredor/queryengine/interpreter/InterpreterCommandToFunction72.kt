/*
 * Resolves the first argument to a nullable string and returns the predicate that
 * predicates.isNotEqualLitRef builds, ignoring any later arguments.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction72<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    // An empty argument list throws IndexOutOfBoundsException here.
    val param1 =
      Interpreter.resolveNullableString(interpreter, lookups, list[0])
    return interpreter.predicates.isNotEqualLitRef(param1)
  }
}
