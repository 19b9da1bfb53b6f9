/*
 * Returns notBooleanIdPredicate, read as a property rather than called, for a command that must
 * carry no arguments.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction63<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 0)
    return interpreter.predicates.notBooleanIdPredicate
  }
}
