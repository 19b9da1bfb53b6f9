/*
 * Shared fields of the identity debug actions, implemented by Identification and
 * IdentityPublished.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo

@RestrictTo
interface Identify : DebugAction {
    val tag: String
    val alias: String
    val priority: Int?
}
