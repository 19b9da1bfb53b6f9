/*
 * Describes a GraphQL query that sends a latitude and longitude and reads back the city, county,
 * postal code and state of that point. The Apollo runtime asks each instance for its id, text and
 * name. It hands variable writing to MyAlmaPointQuery_VariablesAdapter and response reading to
 * MyAlmaPointQuery_ResponseAdapter, which builds Data, then GetPointLocation, then Location. Every
 * response field is nullable, so any level may come back empty.
 */
package com.garvolix.taltanix

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garvolix.taltanix.adapter.MyAlmaPointQuery_ResponseAdapter
import com.garvolix.taltanix.adapter.MyAlmaPointQuery_VariablesAdapter
import com.garvolix.taltanix.selections.MyAlmaPointQuerySelections

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
data class MyAlmaPointQuery(
  val mylat: Double,
  val mylong: Double,
) : Query<MyAlmaPointQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    MyAlmaPointQuery_VariablesAdapter.writeVariables(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so that it reads and writes a whole JSON object.
   */
  override fun adapter(): Adapter<Data> = MyAlmaPointQuery_ResponseAdapter.Data.obj()

  /**
   * Roots the selection tree at the schema's query type, with the fields taken from
   * MyAlmaPointQuerySelections.
   */
  override fun rootField(): CompiledField {
    val builder = CompiledField.Builder(
      name = "data",
      type = com.garvolix.taltanix.type.Query.queryType
    )

    return builder
      .selections(MyAlmaPointQuerySelections.pointLocationFields)
      .build()
  }

  data class Data(
    val getPointLocation: GetPointLocation?,
  ) : Query.Data

  data class GetPointLocation(
    val location: Location?,
  )

  data class Location(
    val city: String?,
    val county: String?,
    val postalCode: String?,
    val state: String?,
  )

  companion object {
    const val OPERATION_ID: String =
        "2d51642e632984b065c3be43f83b23db5783fa90de0cac10b478bc370349effd"

    /**
     * The variable names here must match those the variables adapter writes, and the selected
     * field names must match the response adapter's RESPONSE_NAMES; ${'$'} puts a literal dollar
     * sign into the Kotlin string.
     */
    const val OPERATION_DOCUMENT: String =
        "query MyAlmaPoint(${'$'}mylat: Float!, ${'$'}mylong: Float!) { getPointLocation(lat: ${'$'}mylat, lng: ${'$'}mylong) { location { city county postalCode state } } }"

    const val OPERATION_NAME: String = "MyAlmaPoint"
  }
}
