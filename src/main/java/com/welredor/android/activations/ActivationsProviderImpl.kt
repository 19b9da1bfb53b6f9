/*
 * Builds, for each configured reaction, the list of segment ids to activate, leaving out ids of
 * cohorts the user already belongs to. Four sources are merged with combine: SDK cohorts from
 * query states, classification-model cohorts, the config's reactions, and classification-model
 * activations. A new map is emitted whenever any source emits, once all four have emitted at least
 * once. The Rx sources are bridged to Flow with asFlow.
 */
package com.welredor.android.activations

import com.welredor.android.classificationmodels.ClmActivationsProvider
import com.welredor.android.classificationmodels.ClmCohortsProvider
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.cohorts
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.Observable
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow

@OptIn(ExperimentalCoroutinesApi::class)
internal class ActivationsProviderImpl(
    private val configProvider: ConfigProvider,
    private val clmCohortsProvider: ClmCohortsProvider,
    private val clmActivationsProvider: ClmActivationsProvider,
    private val queryStatesObservable: Observable<QueryStates>
) : ActivationsProvider {

    /**
     * Keys are the reaction names from the configuration, and each value is that reaction's
     * segment ids after cohort ids are removed.
     */
    override fun activations(): Flow<Map<String, List<String>>> {
        val sdkCohorts = queryStatesObservable.asFlow().map { it.cohorts() }
        val clmCohorts = clmCohortsProvider.classificationModelCohorts()
        val reactions = configProvider.getConfiguration().asFlow().map { it.reactions }
        val clmActivations = clmActivationsProvider.classificationModelActivations()
        return combine(sdkCohorts, clmCohorts, reactions, clmActivations) { cohorts, clmCohortIds, reactions, clmActivationSegments ->
            val cohortIds = clmCohortIds + cohorts
            reactions
                .mapValues { (reaction, reactionConfig) ->
                    val configSegments = reactionConfig.segments.map { it.toString() }
                    // Only "dfp" and "appnexus_adserver" add classification-model segments, from
                    // the GAM and Xandr lists respectively. For example, with gamActivations
                    // ["3"], config segments ["1","2"] and cohort ids ["2"], the "dfp" list
                    // becomes ["3","1"]. Subtracting the set removes every occurrence of a cohort
                    // id but keeps duplicates of the other ids.
                    when (reaction) {
                        "dfp" -> ((clmActivationSegments.gamActivations + configSegments) - cohortIds.toSet()).toList()
                        "appnexus_adserver" -> ((clmActivationSegments.xandrActivations + configSegments) - cohortIds.toSet()).toList()
                        else -> (configSegments - cohortIds.toSet()).toList()
                    }
                }
        }
    }
}
