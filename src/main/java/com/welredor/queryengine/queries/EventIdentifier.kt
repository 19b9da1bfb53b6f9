/*
 * Wraps an event identifier string in an inline value class, keeping it apart from plain strings
 * at compile time.
 */
package com.welredor.queryengine.queries

@JvmInline
public value class EventIdentifier(private val value: String)
