/*
 * Two-argument fold step that keeps the larger of accumulator and value; Math.max returns NaN if
 * either argument is NaN.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.internal.Lambda

internal class PredicatesArrayMax1(arity: Int) : Lambda<Double>(arity), (Double, Double) -> Double {

    override fun invoke(acc: Double, value: Double): Double = Math.max(acc, value)

    companion object {
        @JvmField
        val INSTANCE = PredicatesArrayMax1(2)
    }
}
