/*
 * Maps a nullable segmentation response to activations: gam and xandrSsp carry over, cohorts are
 * dropped, and a null response gives two empty lists.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse

internal fun ClmSegmentationResponse?.toClmActivations(): ClassificationModelActivations =
    ClassificationModelActivations(
        gamActivations = this?.gam ?: emptyList(),
        xandrActivations = this?.xandrSsp ?: emptyList()
    )
