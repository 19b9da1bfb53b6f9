/*
 * Holds the LocationResponse object type, declared as the result type of the getPointLocation
 * field.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.ObjectType;

public final class LocationResponse {
    public static final ObjectType locationResponseType = new ObjectType.Builder("LocationResponse").build();

    public static final class Companion {
    }
}
