/*
 * Property name constants for cohort and segment entry and exit events, all private to this file.
 */
@file:JvmName("EntryExitAggregatorKt")

package com.welredor.android.event

private const val COHORT_ENTRY_PROPERTY_NAME = "CohortEntry"

private const val COHORT_EXIT_PROPERTY_NAME = "CohortExit"

private const val SEGMENT_ENTRY_PROPERTY_NAME = "SegmentEntry"

private const val SEGMENT_EXIT_PROPERTY_NAME = "SegmentExit"
