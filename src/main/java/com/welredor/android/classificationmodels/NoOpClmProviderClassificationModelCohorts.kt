/*
 * Emits exactly one empty cohort list into the calling flow collector.
 */
package com.welredor.android.classificationmodels

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<String>>.noOpClassificationModelCohorts() =
    emit(emptyList())
