/*
 * Builds a property-less-or-equal-reference predicate from two arguments: a path resolved to a
 * string list and an evaluated bound that must be a Number.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction51<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 2)
    return interpreter.predicates.propertyLessEqualRef(
      Interpreter.resolveStringList(l, args[0] as QJson),
      interpreter.evaluate(l, args[1] as QJson) as Number
    )
  }
}
