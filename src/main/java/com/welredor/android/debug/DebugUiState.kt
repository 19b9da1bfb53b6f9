/*
 * Immutable state pairing each filter with a Boolean flag, alongside the debug actions to show.
 */
package com.welredor.android.debug

import kotlin.Pair

internal data class DebugUiState(
    val filters: List<Pair<Filter, Boolean>>,
    val debugActions: List<DebugAction>
)
