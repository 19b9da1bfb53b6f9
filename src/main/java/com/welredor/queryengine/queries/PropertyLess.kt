/*
 * True when property is numerically less than value, with both compared as doubles, e.g. 2 < 2.5;
 * non-numbers throw.
 */
package com.welredor.queryengine.queries

internal object PropertyLess : (Any?, Any?) -> Boolean {
    override fun invoke(property: Any?, value: Any?): Boolean {
        val a = property as Number
        val b = value as Number
        return a.toDouble() < b.toDouble()
    }
}
