/*
 * Builds predicates.arrayUnion from a string list and two predicates. The raw arguments first go
 * through Interpreter.collectArguments with a target count of 3 and a one-element array holding
 * QJsonDefaults.defaultTRef. The first entry is resolved through the lookups as a string list, and
 * the second and third each go through a_2.i before being cast to predicates.
 */
package com.welredor.queryengine.interpreter

import androidx.room.util.a_2

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction7<P>(private val interpreter: Interpreter<P>) :
  Function3<Interpreter.Lookups, String, List<QJson>, Any> {
  override fun invoke(
    lookups: Interpreter.Lookups,
    name: String,
    list: List<QJson>,
  ): Any {
    val mutableList =
      Interpreter
        .collectArguments(
          interpreter,
          list, 3,
          arrayOf<QJson>(
            Interpreter.QJsonDefaults.defaultTRef,
          ),
        )
    // If collectArguments returns any count other than three, this throws IllegalArgumentException
    // before any entry is resolved.
    require(mutableList.size == 3)
    val param1 = Interpreter.resolveStringList(lookups, mutableList[0])
    // The cast checks only that the value is a one-parameter function, so a function with the
    // wrong parameter type fails only when it is invoked.
    val param2 = (
      a_2.i(
        interpreter,
        lookups,
        mutableList[1],
        "null cannot be cast to non-null type kotlin.Function1<P of com.welredor.queryengine.interpreter.Interpreter?, kotlin.Boolean>{ com.welredor.queryengine.queries.PredicatesKt.Predicate<P of com.welredor.queryengine.interpreter.Interpreter> }",
        1,
      ) as (Any?) -> Boolean
    )
    val param3 = (
      a_2.i(
        interpreter,
        lookups,
        mutableList[2],
        "null cannot be cast to non-null type kotlin.Function1<P of com.welredor.queryengine.interpreter.Interpreter?, kotlin.Boolean>{ com.welredor.queryengine.queries.PredicatesKt.Predicate<P of com.welredor.queryengine.interpreter.Interpreter> }",
        1,
      ) as (Any?) -> Boolean
    )
    return interpreter.predicates.arrayUnion(param1, param2, param3)
  }
}
