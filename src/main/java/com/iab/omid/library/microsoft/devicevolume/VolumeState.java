/*
 * Declares an empty public class with no fields or methods.
 */
package com.iab.omid.library.microsoft.devicevolume;

public class VolumeState {
}
