/*
 * Creates the GraphQL ID scalar type, mapped to kotlin.String, at class load.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.CustomScalarType;

public final class GraphQLID {
    static {
        new CustomScalarType("ID", "kotlin.String");
    }

    public static final class Companion {
    }
}
