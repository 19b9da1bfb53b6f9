/*
 * Creates the GraphQL Boolean scalar type, mapped to kotlin.Boolean, when the class loads.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.CustomScalarType;

public final class GraphQLBoolean {
    static {
        new CustomScalarType("Boolean", "kotlin.Boolean");
    }

    public static final class Companion {
    }
}
