/*
 * Maps a command with no arguments to the always predicate; any argument makes the require throw.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction55<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<Any?>, Any?> {
  override fun invoke(l: Interpreter.Lookups, c: String, args: List<Any?>): Any? {
    require(args.size == 0)
    return interpreter.predicates.always()
  }
}
