/*
 * Holds the ObjectType describing the root GraphQL Query type, built once at class load.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.ObjectType;

public final class Query {
    public static final ObjectType queryType = new ObjectType.Builder("Query").build();

    public static final class Companion {
    }
}
