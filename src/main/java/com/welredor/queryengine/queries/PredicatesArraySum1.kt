/*
 * Fold step that adds value to the accumulator; with initial 0.0, values 2 and 3 give 5.0.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArraySum1(arity: Int) : Lambda<Double>(arity), (Double, Double) -> Double {

    override fun invoke(acc: Double, value: Double): Double = value + acc

    companion object {
        @JvmField
        val INSTANCE = PredicatesArraySum1(2)
    }
}
