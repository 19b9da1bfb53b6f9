/*
 * Reads a value of type P as a string, number, time, boolean, property object, array element or
 * array length, each with a nullable result.
 */
package com.welredor.queryengine

interface PropertyType<P> {
    fun asString(value: P): String?
    fun asNumber(value: P): Double?
    fun asTime(value: P): Long?
    fun asBoolean(value: P): Boolean?
    fun asPropertyObject(value: P): PropertyObject<P>?
    fun arrayIndex(value: P, index: Int): P?
    fun arrayLength(value: P): Int?
    fun getProperty(value: P, path: List<String>): P?
}
