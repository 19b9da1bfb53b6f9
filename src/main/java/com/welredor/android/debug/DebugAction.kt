/*
 * Sealed base for timestamped debug records, whose implementations must share this package and
 * module.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo
import java.util.Date

@RestrictTo(RestrictTo.Scope.LIBRARY)
public sealed interface DebugAction {
    public val time: Date
}
