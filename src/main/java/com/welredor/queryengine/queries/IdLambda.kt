/*
 * Identity function that returns its input unchanged, including null.
 */
package com.welredor.queryengine.queries

internal object IdLambda : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = input
}
