/*
 * Emits a single activations value, with both of its lists empty, into the calling flow collector.
 */
package com.welredor.android.classificationmodels

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ClassificationModelActivations>.noOpClassificationModelActivations() =
    emit(
        ClassificationModelActivations(
            gamActivations = emptyList(),
            xandrActivations = emptyList()
        )
    )
