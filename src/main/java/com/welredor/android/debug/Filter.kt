/*
 * Lists the debug filter choices, each pairing a display label with a predicate that keeps debug
 * actions by their concrete type.
 */
package com.welredor.android.debug

enum class Filter(val text: String) {
    ALL("All"),
    EVENTS("Events"),
    IDENTITY("Identities"),
    TARGETING("Impressions"),
    COHORTS("Cohorts");

    val instanceFilter: (DebugAction) -> Boolean
        get() = when (this) {
            ALL -> { _ -> true }
            EVENTS -> { it -> it is EventTracked || it is EventPublished }
            IDENTITY -> { it -> it is Identification || it is IdentityPublished }
            TARGETING -> { it -> it is AdRequest }
            COHORTS -> { it -> it is CohortUpdate }
        }
}
