package com.welredor.android.common

/**
 * Base interface for parameter types.
 */
interface WelredorParams {
    /**
     * Returns a String representation of this parameters object.
     */
    override fun toString(): String

    /**
     * Returns a hash code value for this parameters object.
     */
    override fun hashCode(): Int

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    override fun equals(other: Any?): Boolean
}
