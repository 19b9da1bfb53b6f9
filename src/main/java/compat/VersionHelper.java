package compat;

import android.os.Build;
import android.os.ext.SdkExtensions;

/**
 * Version checks that need a newer SDK than the app's minimum.
 */
public final class VersionHelper {

    /**
     * The R SDK extension level, which tells whether the system photo picker is there (2 or more);
     * 0 below Android 11, where extensions do not exist.
     */
    public static int getExtensionVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
        }
        return 0;
    }
}
