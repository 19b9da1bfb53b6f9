/*
 * Builds, once at class load, the static selection tree Apollo uses to read the result of a
 * point-location query. Four String leaf fields form the address selection. That selection is
 * nested under a location field of type Location, which is in turn the selection of the
 * getPointLocation root field. The root field takes lat and lng arguments. Each list is built
 * before the field that nests it, so the order of statements in the static block matters.
 */
package com.garvolix.taltanix.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.apollographql.apollo3.api.CustomScalarType;
import com.garvolix.taltanix.type.GraphQLString;
import com.garvolix.taltanix.type.Location;
import com.garvolix.taltanix.type.LocationResponse;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MyAlmaPointQuerySelections {
    public static final List addressFields;
    public static final List locationFields;
    public static final List<CompiledSelection> pointLocationFields;

    static {
        CustomScalarType scalarType;
        CompiledField cityField;
        CompiledField countyField;
        CompiledField postalCodeField;
        CompiledField stateField;
        scalarType = GraphQLString.stringType;
        cityField = new CompiledField.Builder("city", scalarType).build();
        countyField = new CompiledField.Builder("county", scalarType).build();
        postalCodeField = new CompiledField.Builder("postalCode", scalarType).build();
        stateField = new CompiledField.Builder("state", scalarType).build();

        addressFields = CollectionsKt.listOf(new CompiledField[]{cityField, countyField, postalCodeField, stateField});

        CompiledField locationField = new CompiledField.Builder("location", Location.locationType).selections(addressFields).build();

        locationFields = CollectionsKt.listOf(locationField);

        // Arguments refer to variables by name, so the operation must declare mylat and mylong for
        // these to resolve.
        CompiledArgument latArgument = new CompiledArgument.Builder("lat", new CompiledVariable("mylat")).build();
        CompiledArgument lngArgument = new CompiledArgument.Builder("lng", new CompiledVariable("mylong")).build();

        List arguments = CollectionsKt.listOf(new CompiledArgument[]{latArgument, lngArgument});

        CompiledField pointLocationField = new CompiledField.Builder("getPointLocation", LocationResponse.locationResponseType).arguments(arguments).selections(locationFields).build();

        pointLocationFields = CollectionsKt.listOf(pointLocationField);

    }

}
