/*
 * Serializable project pairing the query definitions with a string-to-string metadata map stored
 * under the serial name queries_metadata.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QueryDefinitions
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectDefinition(
  val queries: QueryDefinitions,
  @SerialName("queries_metadata") val queriesMetadata: Map<String, String>,
)
