/*
 * Declares an empty final class with no fields or methods.
 */
package com.iab.omid.library.microsoft.adsession.media;

public final class MediaEvents {
}
