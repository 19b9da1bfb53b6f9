/*
 * Fold step that multiplies value into the accumulator; with initial 1.0, values 2 and 3 give 6.0.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArrayProduct1(arity: Int) : Lambda<Double>(arity), (Double, Double) -> Double {

    override fun invoke(acc: Double, value: Double): Double = value * acc

    companion object {
        @JvmField
        val INSTANCE = PredicatesArrayProduct1(2)
    }
}
