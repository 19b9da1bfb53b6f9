/*
 * Looks up the place for a coordinate pair and saves it in preferences. setGeoAlmaLocationPref
 * builds an Apollo client for Url.baseUrl plus "graphql/" and parses the string coordinates. It
 * then runs MyAlmaPointQuery on the calling thread and stores the returned city and state under
 * pref_city and pref_region. Any Exception is caught inside, so the method returns normally either
 * way.
 */
package com.taltanix.util

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.toJsonString
import com.apollographql.apollo3.exception.ApolloException
import com.google.gson.Gson
import com.garvolix.taltanix.MyAlmaPointQuery
import kotlinx.coroutines.runBlocking

object AlmaLocationInfo {

    @JvmStatic
    fun setGeoAlmaLocationPref(mylatitude: String, mylongitude: String) {
        try {
            val apolloClient = ApolloClient.builder()
                .serverUrl(Url.baseUrl + "graphql/")
                .build()

            // Text that is not a number, such as "abc", throws NumberFormatException here, which
            // the outer catch prints before any request is sent.
            val latitudeNum = mylatitude.toDouble()
            val longitudeNum = mylongitude.toDouble()
            // execute is a suspend function, so runBlocking holds the current thread until the
            // query completes.
            runBlocking {
                try {
                    val almaServiceCall = apolloClient.query(MyAlmaPointQuery(latitudeNum,longitudeNum))
                    val response = almaServiceCall.execute()
                    // data is null when the server returns no data, for example only errors, and
                    // then nothing is written.
                    response.data?.let {
                        val jsonData = it.toJsonString()
                        // Data is sent back through JSON so that Gson can map it onto
                        // MyAlmaPointQuery.Data, whose field names match the query's JSON keys.
                        val value = Gson().fromJson(jsonData, MyAlmaPointQuery.Data::class.java)
                        value.getPointLocation?.apply {
                            location!!.let { loca ->
                                val editor = Utility.preferences.edit()
                                try {
                                    editor.putString("pref_city", loca.city)
                                    editor.putString("pref_region", loca.state)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // commit comes after the try block, so a value put before a
                                // failure is still saved.
                                editor.commit()


                            }

                        }


                    }
                } catch (e: ApolloException) {
                    e.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
