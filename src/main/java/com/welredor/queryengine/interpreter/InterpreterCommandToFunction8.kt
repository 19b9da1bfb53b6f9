/*
 * Builds predicates.arrayMax from two string lists, a function taking a Double, and a predicate.
 * Interpreter.collectArguments receives a target count of 4 and a one-element array holding
 * QJsonDefaults.defaultTRef. Its result must have exactly four entries, and the last two each go
 * through a_2.i before being cast.
 */
package com.welredor.queryengine.interpreter

import androidx.room.util.a_2

@Suppress("UNCHECKED_CAST", "UseCheckOrError")
internal class InterpreterCommandToFunction8<P>(private val interpreter: Interpreter<P>) :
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
          list, 4,
          arrayOf<QJson>(
            Interpreter.QJsonDefaults.defaultTRef,
          ),
        )
    require(mutableList.size == 4)
    val param1 = Interpreter.resolveStringList(lookups, mutableList[0])
    val param2 = Interpreter.resolveStringList(lookups, mutableList[1])
    // This cast checks only that the value is a one-parameter function, so a function with the
    // wrong parameter type fails only when it is invoked.
    val param3 = (
      a_2.i(
        interpreter,
        lookups,
        mutableList[2],
        "null cannot be cast to non-null type kotlin.Function1<kotlin.Double, kotlin.Any>",
        1,
      ) as (Double) -> Any
    )
    val param4 = (
      a_2.i(
        interpreter,
        lookups,
        mutableList[3],
        "null cannot be cast to non-null type kotlin.Function1<kotlin.Any?, kotlin.Boolean>{ com.welredor.queryengine.interpreter.InterpreterKt.GeneralPredicate }",
        1,
      ) as (Any?) -> Boolean
    )
    return interpreter.predicates.arrayMax(param1, param2, param3, param4)
  }
}
