/*
 * Debug record of the list of current cohorts at a given time.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo
import java.util.Date

@RestrictTo(RestrictTo.Scope.LIBRARY)
public data class CohortUpdate(val currentCohorts: List<String>, override val time: Date) : DebugAction
