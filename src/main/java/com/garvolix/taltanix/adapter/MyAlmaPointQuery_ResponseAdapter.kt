/*
 * Converts the JSON response of MyAlmaPointQuery to and from its Data, GetPointLocation and
 * Location classes, with one adapter object per level. Each fromJson starts every field as null
 * and calls selectName in a loop, storing each matched value by its index in RESPONSE_NAMES. It
 * stops on any other result and then builds the object, so keys that never appear stay null.
 * Nested levels go through obj().nullable(), so a JSON null becomes a null object. Each toJson
 * writes every key in a fixed order, including null values.
 */
package com.garvolix.taltanix.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garvolix.taltanix.MyAlmaPointQuery

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
object MyAlmaPointQuery_ResponseAdapter {
  object Data : Adapter<MyAlmaPointQuery.Data> {
    /**
     * The position of each name is the index selectName returns, which the when branches below
     * depend on.
     */
    private val RESPONSE_NAMES: List<String> = listOf(
      "getPointLocation"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MyAlmaPointQuery.Data {
      var pointLocation: MyAlmaPointQuery.GetPointLocation? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A JSON null here becomes a null pointLocation through the nullable wrapper, and a
          // missing key leaves the starting null.
          0 -> pointLocation = GetPointLocation.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return MyAlmaPointQuery.Data(
        getPointLocation = pointLocation
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: MyAlmaPointQuery.Data,
    ) {
      // The key must be written before its value, because the writer pairs the next value with the
      // last name.
      writer.name("getPointLocation")
      GetPointLocation.obj().nullable().toJson(writer, customScalarAdapters, value.getPointLocation)
    }
  }

  object GetPointLocation : Adapter<MyAlmaPointQuery.GetPointLocation> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "location"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        MyAlmaPointQuery.GetPointLocation {
      var location: MyAlmaPointQuery.Location? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The same nullable object wrapper applies one level down, so a null location is
          // allowed.
          0 -> location = Location.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return MyAlmaPointQuery.GetPointLocation(
        location = location
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: MyAlmaPointQuery.GetPointLocation,
    ) {
      writer.name("location")
      Location.obj().nullable().toJson(writer, customScalarAdapters, value.location)
    }
  }

  object Location : Adapter<MyAlmaPointQuery.Location> {
    /**
     * Indexes are fixed by this order: for example, the key "postalCode" gives 2 and fills the
     * postalCode branch below.
     */
    private val RESPONSE_NAMES: List<String> = listOf(
      "city",
      "county",
      "postalCode",
      "state"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        MyAlmaPointQuery.Location {
      var city: String? = null
      var county: String? = null
      var postalCode: String? = null
      var state: String? = null
      while (true) {
        // For the key "state", selectName returns 3, so its value lands in state; the key order in
        // the JSON does not matter.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> city = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> county = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> postalCode = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> state = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return MyAlmaPointQuery.Location(
        city = city,
        county = county,
        postalCode = postalCode,
        state = state
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: MyAlmaPointQuery.Location,
    ) {
      // All four keys are always written, and NullableStringAdapter writes a JSON null for any
      // field without a value.
      writer.name("city")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.city)
      writer.name("county")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.county)
      writer.name("postalCode")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.postalCode)
      writer.name("state")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.state)
    }
  }
}
