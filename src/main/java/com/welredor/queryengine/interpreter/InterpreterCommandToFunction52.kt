/*
 * Builds a property-substring-reference predicate from two arguments; the path resolves first,
 * then the nullable string, and they are passed in reversed order.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction52<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 2)
    val path = Interpreter.resolveStringList(l, args[0] as QJson)
    return interpreter.predicates.propertySubStringRef(
      interpreter.resolveNullableString(
        l,
        args[1] as QJson
      ),
      path
    )
  }
}
