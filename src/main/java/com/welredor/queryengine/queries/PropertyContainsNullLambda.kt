package com.welredor.queryengine.queries

/**
 * True only for a null item. No conversion through predicates takes place.
 */
internal object PropertyContainsNullLambda : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = item == null
}
