package com.welredor.queryengine

/**
 * Gives access to the properties of an object-like value, looked up by a path of keys.
 */
interface PropertyObject<P> {

    /**
     * Untyped counterpart of getProperty: result is Any? rather than P.
     */
    fun getProperty_(path: List<String>): Any?

    fun getProperty(path: List<String>): P?
}
