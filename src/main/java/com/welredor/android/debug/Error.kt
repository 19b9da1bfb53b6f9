/*
 * Represents a failed server response with an optional numeric code and a message.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class Error(val code: Int?, val message: String) : ServerResponse {
    override val statusString= "Failed"
}
