/*
 * Holds the query definitions read by kotlinx serialization. Only subexpressionsLookup uses
 * QJsonSerializer, and the two nullable lookups become null when absent.
 */
package com.welredor.queryengine.interpreter

import kotlinx.serialization.Serializable

@Serializable
data class QueryDefinitions(
    val queries: Map<String, QJson.FunctionCall>,
    val literalsLookup: List<String>,
    val eventsLookup: List<String>,
    val propertiesLookup: List<List<String>>,
    val ahoCorasickLookup: List<List<Map<String, Int>>>? = null,
    val eventSegments: Map<String, List<String>>,
    val stateSyncReplays: List<String>,
    val subexpressionsLookup: List<@Serializable(with = QJsonSerializer::class) QJson>? = null,
)
