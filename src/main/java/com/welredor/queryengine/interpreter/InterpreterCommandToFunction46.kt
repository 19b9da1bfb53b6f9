/*
 * Turns a two-argument command into a property-equal-reference predicate; the first argument
 * resolves through the lookups, the second stays an unevaluated primitive.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction46<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 2)
    return interpreter.predicates.propertyEqualRef(
      Interpreter.resolveStringList(l, args[0] as QJson),
      args[1] as QJson.QJsonPrimitive
    )
  }
}
