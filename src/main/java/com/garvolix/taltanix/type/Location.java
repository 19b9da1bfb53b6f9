/*
 * Holds the Location object type that types the location field nesting the address selections.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.ObjectType;

public final class Location {
    public static final ObjectType locationType = new ObjectType.Builder("Location").build();

    public static final class Companion {
    }
}
