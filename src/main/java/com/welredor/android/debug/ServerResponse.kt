/*
 * A server reply reduced to its status text, for library-group use.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface ServerResponse {
    val statusString: String
}
