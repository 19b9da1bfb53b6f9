/*
 * Wraps a literal identifier string in an inline value class, keeping it apart from plain strings.
 */
package com.welredor.queryengine.queries

@JvmInline
public value class LiteralIdentifier(private val value: String)
