/*
 * Writes the query's two variables as JSON numbers under the names mylat and mylong that the
 * operation text declares, latitude first. Variables only travel outward, so reading this type
 * back fails.
 */
package com.garvolix.taltanix.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.DoubleAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garvolix.taltanix.MyAlmaPointQuery

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
object MyAlmaPointQuery_VariablesAdapter : Adapter<MyAlmaPointQuery> {
  /**
   * Parsing a query back from JSON is not supported, so any call throws IllegalStateException.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      MyAlmaPointQuery = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: MyAlmaPointQuery,
  ) = writeVariables(writer, customScalarAdapters, value)

  /**
   * Writes only the name/value pairs. The enclosing JSON object must already be open, and
   * serializeVariables calls this function directly.
   */
  fun writeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: MyAlmaPointQuery,
  ) {
    writer.name("mylat")
    DoubleAdapter.toJson(writer, customScalarAdapters, value.mylat)

    writer.name("mylong")
    DoubleAdapter.toJson(writer, customScalarAdapters, value.mylong)
  }
}
