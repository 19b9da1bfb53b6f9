/*
 * Short-circuit combination of ps, where isA true behaves as OR and isA false as AND. With isA
 * true and results false, true, the loop stops at the second predicate. An empty ps gives !isA.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

internal class PredicatesBoolLoop1(
    val ps: List<(Any?) -> Boolean>,
    val isA: Boolean
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "run",
    "boolLoop\$run(Ljava/util/List;ZLjava/lang/Object;)Z",
    0
), (Any?) -> Boolean {

    // Stops at the first predicate yielding isA; otherwise yields !isA
    override fun invoke(value: Any?): Boolean {
        for (predicate in ps) {
            if (predicate(value) == isA) {
                return isA
            }
        }
        return !isA
    }
}
