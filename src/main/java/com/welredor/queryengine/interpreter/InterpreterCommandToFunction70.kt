/*
 * Builds predicates.arrayContainsLitRefList from a string list resolved through the lookups and a
 * nullable string resolved through the interpreter.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction70<P>(private val interpreter: Interpreter<P>) :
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
    // The arguments are passed in reverse order, with the resolved string first and the string
    // list second.
    return interpreter.predicates.arrayContainsLitRefList(param2, param1)
  }
}
