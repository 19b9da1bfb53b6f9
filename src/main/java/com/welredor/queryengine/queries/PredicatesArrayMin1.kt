/*
 * Two-argument fold step that keeps the smaller of accumulator and value; Math.min returns NaN if
 * either argument is NaN.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArrayMin1(arity: Int) : Lambda<Double>(arity), (Double, Double) -> Double {

    override fun invoke(acc: Double, value: Double): Double = Math.min(acc, value)

    companion object {
        @JvmField
        val INSTANCE = PredicatesArrayMin1(2)
    }
}
