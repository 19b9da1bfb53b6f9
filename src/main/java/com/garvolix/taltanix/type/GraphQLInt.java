/*
 * Creates the GraphQL Int scalar type, mapped to kotlin.Int, at class load.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.CustomScalarType;

public final class GraphQLInt {
    static {
        new CustomScalarType("Int", "kotlin.Int");
    }

    public static final class Companion {
    }
}
