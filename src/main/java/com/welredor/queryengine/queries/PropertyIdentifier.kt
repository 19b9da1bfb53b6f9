/*
 * Inline value class that wraps a list of untyped elements as one identifier.
 */
package com.welredor.queryengine.queries

@JvmInline value class PropertyIdentifier(val value: List<Any>)
