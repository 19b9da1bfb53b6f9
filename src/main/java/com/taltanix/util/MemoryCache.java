/*
 * Declares an empty class; it has no fields, constructors or methods.
 */
package com.taltanix.util;

public class MemoryCache
{
}
