/*
 * Holds the String scalar, mapped to kotlin.String, used as the type of each address leaf field.
 */
package com.garvolix.taltanix.type;

import com.apollographql.apollo3.api.CustomScalarType;

public final class GraphQLString {
    public static final CustomScalarType stringType = new CustomScalarType("String", "kotlin.String");

    public static final class Companion {
    }
}
