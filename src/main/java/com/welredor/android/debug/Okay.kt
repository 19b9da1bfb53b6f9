/*
 * A singleton server response that stands for success and reports a fixed status string.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo

@RestrictTo
object Okay : ServerResponse {
    override val statusString: String = "Succeeded"
}
