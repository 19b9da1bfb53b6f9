/*
 * Inverts the wrapped predicate's result for the same input, so its false cases become true.
 */
package com.welredor.queryengine.queries

internal class NotLambda(private val predicate: (Any?) -> Boolean) : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean = !predicate(input)
}
