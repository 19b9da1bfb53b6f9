/*
 * Tracks net cohort entries and exits as an immutable value. Each add method copies the four sets,
 * updates the copies and returns a new instance, and toEventProperties turns the result into event
 * properties. Cohort ids that parse as integers are also tracked in the segment sets.
 */
package com.welredor.android.event

import com.welredor.android.EventProperties

internal data class EntryExitAggregations(
    val segmentEntry: Set<Int> = emptySet(),
    val segmentExit: Set<Int> = emptySet(),
    val cohortEntry: Set<String> = emptySet(),
    val cohortExit: Set<String> = emptySet(),
) {
    /**
     * An entry cancels a pending exit instead of being recorded. From cohortExit {"7"},
     * addCohortEntry("7") yields empty sets; from empty sets it yields segmentEntry {7} and
     * cohortEntry {"7"}.
     */
    fun addCohortEntry(cohortId: String): EntryExitAggregations {
        val cohortAsSegment = cohortId.toIntOrNull()

        val segmentEntry = segmentEntry.toMutableSet()
        val segmentExit = segmentExit.toMutableSet()
        val cohortEntry = cohortEntry.toMutableSet()
        val cohortExit = cohortExit.toMutableSet()

        if (this.segmentExit.contains(cohortAsSegment)) {
            segmentExit.remove(cohortAsSegment)
        } else if (cohortAsSegment != null) {
            segmentEntry.add(cohortAsSegment)
        }

        if (this.cohortExit.contains(cohortId)) {
            cohortExit.remove(cohortId)
        } else {
            cohortEntry.add(cohortId)
        }

        return EntryExitAggregations(segmentEntry, segmentExit, cohortEntry, cohortExit)
    }

    /**
     * Mirror of addCohortEntry: an exit removes a matching pending entry, otherwise it is
     * recorded.
     */
    fun addCohortExit(cohortId: String): EntryExitAggregations {
        val cohortAsSegment = cohortId.toIntOrNull()

        val segmentEntry = segmentEntry.toMutableSet()
        val segmentExit = segmentExit.toMutableSet()
        val cohortEntry = cohortEntry.toMutableSet()
        val cohortExit = cohortExit.toMutableSet()

        if (this.segmentEntry.contains(cohortAsSegment)) {
            segmentEntry.remove(cohortAsSegment)
        } else if (cohortAsSegment != null) {
            segmentExit.add(cohortAsSegment)
        }

        if (this.cohortEntry.contains(cohortId)) {
            cohortEntry.remove(cohortId)
        } else {
            cohortExit.add(cohortId)
        }

        return EntryExitAggregations(segmentEntry, segmentExit, cohortEntry, cohortExit)
    }

    fun toEventProperties(): EventProperties = EventProperties.from(
        Pair("SegmentEntry", segmentEntry.toList()),
        Pair("SegmentExit", segmentExit.toList()),
        Pair("CohortEntry", cohortEntry.toList()),
        Pair("CohortExit", cohortExit.toList())
    )
}
