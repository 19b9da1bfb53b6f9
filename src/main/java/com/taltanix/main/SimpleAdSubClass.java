/*
 * Declares an empty public class with no fields or methods.
 */
package com.taltanix.main;

public class SimpleAdSubClass
{
}
