/*
 * Declares an empty class with no fields or methods.
 */
package com.taltanix.util;

public class Log
{
}
