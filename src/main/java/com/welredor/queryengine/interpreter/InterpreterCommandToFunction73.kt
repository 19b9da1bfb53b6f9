/*
 * Pairs a string list resolved from the first argument with a nullable string resolved from the
 * second, and returns what predicates.propertyEqualLitRef builds.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction73<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    require(list.size == 2)
    val param1 = Interpreter.resolveStringList(lookups, list[0])
    val param2 =
      Interpreter.resolveNullableString(interpreter, lookups, list[1])
    // The string goes first and the list second, which reverses the order of the command's
    // arguments.
    return interpreter.predicates.propertyEqualLitRef(param2, param1)
  }
}
