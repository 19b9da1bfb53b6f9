/*
 * Builds a predicates.arrayContainsPrimitive check from a string list resolved through the lookups
 * and a primitive taken directly from the second argument.
 */
package com.welredor.queryengine.interpreter

@Suppress("UNCHECKED_CAST", "UseCheckOrError", "USELESS_CAST")
internal class InterpreterCommandToFunction68<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    require(list.size == 2)
    val param1 = Interpreter.resolveStringList(lookups, list[0])
    // The second argument is not evaluated, so it must already be a QJsonPrimitive node; any other
    // node throws ClassCastException.
    val param2 = list[1] as QJson.QJsonPrimitive
    return interpreter.predicates.arrayContainsPrimitive(param1, param2)
  }
}
