/*
 * Pairs two lists of activation strings, gamActivations and xandrActivations, in one value.
 */
package com.welredor.android.classificationmodels

data class ClassificationModelActivations(
    val gamActivations: List<String>,
    val xandrActivations: List<String>
)
