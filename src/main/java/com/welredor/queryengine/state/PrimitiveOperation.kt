/*
 * Defines a closed set of immutable primitive operations, each holding a count n that withN swaps
 * out; Add and Mul, as Bounded, also carry an optional Num bound.
 */
package com.welredor.queryengine.state

sealed interface PrimitiveOperation {
    val n: Int

    /** Returns the same operation with [n] replaced. */
    fun withN(n: Int): PrimitiveOperation

    sealed interface Bounded : PrimitiveOperation {
        val bound: Num?
    }

    enum class Op {
        ADD,
        MUL,
        MAX,
        MIN
    }

    /**
     * Only Add has defaults, so Add() is Add(1, null); Mul needs both arguments.
     */
    data class Add(override val n: Int = 1, override val bound: Num? = null) : Bounded {
        override fun withN(n: Int): PrimitiveOperation = Add(n, bound)
    }

    data class Mul(override val n: Int, override val bound: Num?) : Bounded {
        override fun withN(n: Int): PrimitiveOperation = Mul(n, bound)
    }

    data class Max(override val n: Int) : PrimitiveOperation {
        override fun withN(n: Int): PrimitiveOperation = Max(n)
    }

    data class Min(override val n: Int) : PrimitiveOperation {
        override fun withN(n: Int): PrimitiveOperation = Min(n)
    }
}
