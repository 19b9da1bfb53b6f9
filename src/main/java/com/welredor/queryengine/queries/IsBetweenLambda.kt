/*
 * Inclusive range test: min=1 and max=3 accept 1, 2 and 3. An input that is not Comparable makes
 * the cast throw.
 */
package com.welredor.queryengine.queries

internal class IsBetweenLambda(
    private val min: Long,
    private val max: Long
) : (Any) -> Boolean {
    override fun invoke(input: Any): Boolean {
        @Suppress("UNCHECKED_CAST")
        val inputComp = input as Comparable<Long>
        return inputComp >= min && inputComp <= max
    }
}
