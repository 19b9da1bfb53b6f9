/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package com.taltanix.util;

public interface LocationChangeListener {
    void onLocationChanged ();
}
