/*
 * Serializable data class carrying a single boolean query outcome.
 */
package com.welredor.queryengine.queries

import kotlinx.serialization.Serializable

@Serializable
public data class QueryResult(
  val result: Boolean
)
