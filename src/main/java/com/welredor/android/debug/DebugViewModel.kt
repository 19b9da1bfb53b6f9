/*
 * Keeps the debug panel's visibility and filter selection, and publishes a UI state that pairs the
 * current filters with the provider's actions, keeping only those that a selected filter accepts.
 * Open gestures, close clicks and flings set isVisible and then call the caller-assigned
 * onShowGesture or onHideGesture callbacks. Filter clicks replace filterStates, and combine
 * re-runs the filtering against the latest action list.
 */
package com.welredor.android.debug

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@Suppress("TooManyFunctions")
internal class DebugViewModel(debugActionProvider: DebugActionProvider) {

    var isVisible = false
        private set

    var onShowGesture: () -> Unit = {}

    var onHideGesture: () -> Unit = {}

    val uiState: StateFlow<DebugUiState>

    private val debugViewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val filterStates = MutableStateFlow(getInitialState().filters)

    init {
        // Because sharing starts eagerly, uiState holds getInitialState() with no actions until
        // both filterStates and the provider's flow have emitted.
        uiState = filterStates
            .combine(
                debugActionProvider.debugActions
            ) { filters, events -> DebugUiState(filters, events.filter(filters)) }
            .stateIn(debugViewModelScope, SharingStarted.Eagerly, getInitialState() )
    }

    fun onOpenGesture() {
        isVisible = true
        onShowGesture()
    }

    fun onCloseGesture() {
        isVisible = false
        onHideGesture()
    }

    fun onFilterClicked(clickedFilter: Filter) {
        // Clicking ALL selects ALL alone and clears every other filter.
        val newFilters = if (clickedFilter == Filter.ALL) {
            listOf(
                Pair(Filter.ALL, true),
                Pair(Filter.EVENTS, false),
                Pair(Filter.IDENTITY, false),
                Pair(Filter.TARGETING, false),
                Pair(Filter.COHORTS, false)
            )
        } else {
            // Any other click toggles only the clicked filter, for example EVENTS going from
            // unselected to selected.
            filterStates.value.map { (filter, selected) ->
                if (filter == clickedFilter) {
                    toggleSelected(filter to selected)
                } else {
                    filter to selected
                }
            }
        }

        // ALL is recomputed after each click, so selecting EVENTS turns ALL off, and clearing the
        // last selected filter other than ALL turns ALL back on.
        filterStates.value = updateAllFilterState(newFilters)
    }

    fun onCloseClicked() {
        isVisible = false
        onHideGesture()
    }

    fun onFlingDetected(velocityY: Float) {
        // Positive speeds above 5000 hide the panel and negative speeds below -5000 show it;
        // anything in between changes nothing.
        if (velocityY > 5000f) {
            isVisible = false
            onHideGesture()
        } else if (velocityY < -5000f) {
            isVisible = true
            onShowGesture()
        }
    }

    /**
     * The argument is a list of pairs rather than a predicate, so this call goes to the standard
     * filter and does not recurse.
     */
    private fun List<DebugAction>.filter(filters: List<Pair<Filter, Boolean>>) = filter(getInstanceFilter(filters))

    private fun getInitialState() = DebugUiState(
        listOf(
            Pair(Filter.ALL, true),
            Pair(Filter.EVENTS, false),
            Pair(Filter.IDENTITY, false),
            Pair(Filter.TARGETING, false),
            Pair(Filter.COHORTS, false)
        ),
        debugActions = emptyList()
    )

    // An action is shown when at least one selected filter accepts it.
    private fun getInstanceFilter(filters: List<Pair<Filter, Boolean>>): (DebugAction) -> Boolean = { debugAction ->
        filters.fold(false) { isIncluded, (filter, isSelected) ->
            isIncluded || (isSelected && filter.instanceFilter(debugAction))
        }
    }

    private fun toggleSelected(filter: Pair<Filter, Boolean>) = filter.copy(second = !filter.second)

    private fun updateAllFilterState(filters: List<Pair<Filter, Boolean>>) = filters.map { (filter, selected) ->
        if (filter == Filter.ALL) {
            filter to (filters.none { (otherFilter, otherSelected) ->
                otherSelected && otherFilter != Filter.ALL
            })
        } else {
            filter to selected
        }
    }
}
