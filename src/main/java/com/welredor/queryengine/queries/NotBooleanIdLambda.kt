/*
 * Negates a Boolean input. Null gives false, and a non-Boolean input makes the cast throw
 * ClassCastException.
 */
package com.welredor.queryengine.queries

internal object NotBooleanIdLambda : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean = (input as Boolean?)?.let { !it } ?: false
}
