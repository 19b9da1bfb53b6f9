/*
 * Resolves the property at propertyPath, converts it to a string and runs the Aho-Corasick match
 * for identifier against it. A null at any step gives false. Matching calls
 * Predicates.ahoCorasickMatch on the class, not on the predicates instance.
 */
package com.welredor.queryengine.queries

internal class PropertyAhoCorasickSearchLambda(
    private val identifier: FSMIdentifier,
    private val predicates: Predicates,
    private val propertyPath: List<*>
) : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean =
        predicates.resolveProperty(input, propertyPath)
            ?.let {
                predicates.asString(it)?.let {
                    Predicates.ahoCorasickMatch(identifier, it)
                }
            } ?: false
}
