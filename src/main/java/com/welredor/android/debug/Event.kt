/*
 * Defines the common shape of event debug actions: a name, an optional view id and properties.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal sealed interface Event : DebugAction {
    val name: String
    val viewId: String?
    val properties: Map<String, Any>
}
