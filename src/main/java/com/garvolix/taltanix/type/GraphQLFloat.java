/*
 * Creates the GraphQL Float scalar type, mapped to kotlin.Float, at class load.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.CustomScalarType;

public final class GraphQLFloat {
    static {
        new CustomScalarType("Float", "kotlin.Float");
    }

    public static final class Companion {
    }
}
