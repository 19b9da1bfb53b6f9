/*
 * Negation of the literal equality test. A non-null input whose string conversion fails counts as
 * different and gives true. A null input differs only from a non-null literal.
 */
package com.welredor.queryengine.queries

internal class IsNotEqualLitRefLambda(
    private val predicates: Predicates,
    private val literal: String?
) : (Any?) -> Boolean {
    override fun invoke(
        input: Any?
    ): Boolean =
        if (input != null) {
            predicates.asString(input)?.let { it != literal } ?: true
        } else input != literal
}
