// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): its utilities. The
// stand-in stores no consent data on the device, so there is nothing to clear.
package com.sourcepoint.cmplibrary.util;

import android.content.Context;

public final class SpUtils {

    private SpUtils() {
    }

    public static void clearAllData(Context context) {
    }
}
