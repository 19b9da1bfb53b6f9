/*
 * Case-insensitive containment: the string "Hello" contains "ELL". A null substring or a failed
 * string conversion gives false.
 */
package com.welredor.queryengine.queries

internal class IsSubstringLambda(
    private val predicates: Predicates,
    private val substring: String?
) : (Any?) -> Boolean {
    override fun invoke(field: Any?): Boolean =
        substring?.let {
            predicates.asString(field)?.contains(it, ignoreCase = true)
        } ?: false
}
