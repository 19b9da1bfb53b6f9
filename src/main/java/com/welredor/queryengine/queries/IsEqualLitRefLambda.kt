/*
 * Matches when input's string form equals literal. A null input matches only a null literal, and a
 * failed string conversion gives false.
 */
package com.welredor.queryengine.queries

internal class IsEqualLitRefLambda(
    private val predicates: Predicates,
    private val literal: String?
) : (Any?) -> Boolean {
    override fun invoke(
        input: Any?
    ): Boolean =
        if (input != null) {
            predicates.asString(input)?.equals(literal) ?: false
        } else input == literal
}
